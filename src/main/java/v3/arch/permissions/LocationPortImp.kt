package v3.arch.permissions

/**
 * LOCATION_HARDWARE, taken to mean GPS on: turned on on the location settings page.
 */
internal class LocationPortImp : FeaturePermissionPortImpl() {
    init {
        matcher(LocationHardwarePermissionCheck)
        checker(LocationGpsEnabledCheck)
        scheduler(LocationSettingsOpener)
    }
}
