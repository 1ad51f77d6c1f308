package v3.arch.permissions

/**
 * BIND_NOTIFICATION_LISTENER_SERVICE, granted on the notification-listener settings page.
 */
internal class NotificationListenPortImp : FeaturePermissionPortImpl() {
    init {
        matcher(NotificationListenMatcher)
        checker(NotificationListenChecker)
        scheduler(NotificationListenScheduler)
    }
}
