/*
 * Opens the association-start settings page of the vendor selected by phoneType, handing the
 * holder target and request code to that vendor's helper, while the permissions and flags
 * arguments are ignored.
 */
package v3.arch.permissions

import arch.talent.permissions.HuaWei
import arch.talent.permissions.OPPO
import arch.talent.permissions.PHONE_TYPE_HUA_WEI
import arch.talent.permissions.PHONE_TYPE_OPPO
import arch.talent.permissions.PHONE_TYPE_VIVO
import arch.talent.permissions.VIVO
import arch.talent.permissions.phoneType

internal object AssociationSettingsLauncher : (HolderTarget, Array<out String>, Int, Int) -> Unit {
    override fun invoke(t: HolderTarget, permissions: Array<out String>, flags: Int, requestCode: Int) {
        // Covers exactly the phoneType values NoAssociationPageCheck rejects; any other type throws
        // UnsupportedOperationException.
        when (phoneType) {
            PHONE_TYPE_HUA_WEI -> HuaWei.goAssociationStartSettings(t, requestCode)
            PHONE_TYPE_OPPO -> OPPO.goAssociationStartSettings(t, requestCode)
            PHONE_TYPE_VIVO -> VIVO.goAssociationStartSettings(t, requestCode)
            else -> throw UnsupportedOperationException()
        }
    }
}
