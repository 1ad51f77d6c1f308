package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object XiaoMi : Basic() {
    override val isDevice: Boolean
        get() = manufacturer.contains("XIAOMI")

    /**
     * The MIUI version code, e.g. "13"; "0" when the property cannot be read.
     */
    override val version: String
        get() = (getSystemProperty("ro.miui.ui.version.code")?.trim()?.toIntOrNull() ?: 0).toString()

    /**
     * The security center's auto-start list.
     */
    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * This app's permission editor, where "start in background" is set.
     */
    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
        intent.putExtra("extra_pkgname", starter.packageName)
        starter.startActivityForResult(intent, requestCode)
    }
}
