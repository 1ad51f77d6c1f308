package v3.arch.permissions

/**
 * The vendor's background start-up page (Xiaomi). The page's answer cannot be read back, so the
 * result is IGNORE.
 */
internal class BackgroundStartUpPortImpl : FeaturePermissionPortImpl("backgroundStartUp", 60) {
    init {
        matcher(BackgroundStartUpMatcher)
        checker(BackgroundStartUpChecker)
        scheduler(BackgroundStartUpScheduler)
    }

    override fun tags(): Int {
        return 257
    }
}
