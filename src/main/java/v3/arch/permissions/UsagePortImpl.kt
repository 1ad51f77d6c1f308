package v3.arch.permissions

/**
 * PACKAGE_USAGE_STATS, granted on the usage-access settings page.
 */
internal class UsagePortImpl : FeaturePermissionPortImpl() {
    init {
        matcher(UsagePortPermissionCheck)
        checker(UsagePortAppOpsCheck)
        scheduler(UsagePortSettingsAction)
    }
}
