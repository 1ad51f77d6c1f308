package v3.arch.permissions

/**
 * Runtime permissions below Android L: answered at once.
 */
internal class BelowLPortImpl : PermissionPortImpl() {
    init {
        matcher(BelowLMatcher)
        checker(BelowLChecker)
        scheduler(DefaultSchedulerFilter)
    }
}
