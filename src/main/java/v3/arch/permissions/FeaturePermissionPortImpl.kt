package v3.arch.permissions

/**
 * A port granted on a settings page rather than by the system dialog: its requests carry flag 1,
 * so the holder waits for the page to close and then checks again.
 */
open class FeaturePermissionPortImpl(name: String? = null, priority: Int = 0) :
    PermissionPortImpl(name, priority) {

    override fun tags(): Int {
        return 1
    }
}
