/*
 * Picks the settings-page helper for this device's vendor from phoneType and opens its permission
 * page for this app. vendor is a getter, so phoneType is read again on each access. Each listed
 * type maps to its vendor's features; any other type gets a new Basic.
 */
package v3.arch.permissions

import arch.talent.permissions.Basic
import arch.talent.permissions.CoolPad
import arch.talent.permissions.DeviceFeatures
import arch.talent.permissions.HuaWei
import arch.talent.permissions.LG
import arch.talent.permissions.LeShi
import arch.talent.permissions.MeiZu
import arch.talent.permissions.OPPO
import arch.talent.permissions.PHONE_TYPE_COOLPAD
import arch.talent.permissions.PHONE_TYPE_HUA_WEI
import arch.talent.permissions.PHONE_TYPE_LG
import arch.talent.permissions.PHONE_TYPE_LS
import arch.talent.permissions.PHONE_TYPE_MEI_ZU
import arch.talent.permissions.PHONE_TYPE_OPPO
import arch.talent.permissions.PHONE_TYPE_QIKU
import arch.talent.permissions.PHONE_TYPE_SAMSUNG
import arch.talent.permissions.PHONE_TYPE_SMARTISAN
import arch.talent.permissions.PHONE_TYPE_SONY
import arch.talent.permissions.PHONE_TYPE_VIVO
import arch.talent.permissions.PHONE_TYPE_XIAO_MI
import arch.talent.permissions.QiKu
import arch.talent.permissions.SONY
import arch.talent.permissions.Samsung
import arch.talent.permissions.Smartisan
import arch.talent.permissions.VIVO
import arch.talent.permissions.XiaoMi
import arch.talent.permissions.phoneType

/**
 * The settings pages of this device's vendor.
 */
object Permissions {
    /**
     * Recomputed on every read. The else branch calls a constructor, so each read for an unlisted
     * phone type builds a new Basic, while the listed branches name existing values.
     */
    internal val vendor: DeviceFeatures
        get() = when (phoneType) {
            PHONE_TYPE_MEI_ZU -> MeiZu
            PHONE_TYPE_HUA_WEI -> HuaWei
            PHONE_TYPE_OPPO -> OPPO
            PHONE_TYPE_QIKU -> QiKu
            PHONE_TYPE_XIAO_MI -> XiaoMi
            PHONE_TYPE_VIVO -> VIVO
            PHONE_TYPE_LS -> LeShi
            PHONE_TYPE_COOLPAD -> CoolPad
            PHONE_TYPE_SAMSUNG -> Samsung
            PHONE_TYPE_SONY -> SONY
            PHONE_TYPE_LG -> LG
            PHONE_TYPE_SMARTISAN -> Smartisan
            else -> Basic()
        }

    /** Opens the vendor's permission page for this app, else the app's details page. */
    fun goPermissionPage(t: HolderTarget, request: Int) {
        // The vendor's page is opened through the holder t, and the request code is passed along
        // with it.
        vendor.goPermissionSettings(t, request)
    }
}
