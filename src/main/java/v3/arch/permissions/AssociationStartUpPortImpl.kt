package v3.arch.permissions

/**
 * The vendor's associated start-up page (Huawei, OPPO, vivo). The page's answer cannot be read
 * back, so the result is IGNORE.
 */
internal class AssociationStartUpPortImpl : FeaturePermissionPortImpl("associationStartUp", 60) {
    init {
        matcher(AssociationStartupCheck)
        checker(NoAssociationPageCheck)
        scheduler(AssociationSettingsLauncher)
    }

    override fun tags(): Int {
        return 257
    }
}
