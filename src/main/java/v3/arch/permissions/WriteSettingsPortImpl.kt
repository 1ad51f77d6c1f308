package v3.arch.permissions

/**
 * WRITE_SETTINGS, granted on the system's modify-settings page.
 */
internal class WriteSettingsPortImpl : FeaturePermissionPortImpl() {
    init {
        matcher(WriteSettingsPermissionCheck)
        checker(WriteSettingsCanWriteCheck)
        scheduler(WriteSettingsGrantAction)
    }
}
