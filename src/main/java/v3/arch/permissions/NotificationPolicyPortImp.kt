package v3.arch.permissions

/**
 * ACCESS_NOTIFICATION_POLICY (Do Not Disturb access), granted on its settings page.
 */
internal class NotificationPolicyPortImp : FeaturePermissionPortImpl() {
    init {
        matcher(NotificationPolicyMatcher)
        checker(NotificationPolicyChecker)
        scheduler(NotificationPolicyScheduler)
    }
}
