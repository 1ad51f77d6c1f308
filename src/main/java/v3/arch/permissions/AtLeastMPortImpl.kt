package v3.arch.permissions

/**
 * Runtime permissions from Android M on: any request, asked with the system dialog.
 */
internal class AtLeastMPortImpl : PermissionPortImpl() {
    init {
        matcher(AnyRequestMatcher)
        checker(AtLeastMPermissionCheck)
        scheduler(DefaultSchedulerRequest)
    }
}
