package v3.arch.permissions

/**
 * Runtime permissions below Android M: answered at once.
 */
internal class BelowMPortImpl : PermissionPortImpl() {
    init {
        matcher(BelowMMatcher)
        checker(BelowMChecker)
        scheduler(DefaultSchedulerFilter)
    }
}
