package v3.arch.permissions

/**
 * The port for a request that no registered port takes: the system dialog.
 */
internal class DefaultPortImpl : PermissionPortImpl() {
    init {
        checker(PermissionGrantedCheck)
        defaultScheduler()
    }
}
