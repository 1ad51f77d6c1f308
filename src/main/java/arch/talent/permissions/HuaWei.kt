/*
 * Huawei and Honor overrides that open system manager screens by explicit component. Permission
 * and auto-start pages retry a second component when the first start fails; association start and
 * overlay have no fallback. The overlay page is chosen by the cached EMUI version, which comes
 * from this object's version getter through DeviceInfo.
 */
package arch.talent.permissions

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object HuaWei : Basic() {
    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        try {
            val intent = Intent()
            intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
            starter.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent()
            intent.component = ComponentName("com.android.settings", "com.android.settings.permission.TabItem")
            starter.startActivityForResult(intent, requestCode)
        }
    }

    override val isDevice: Boolean
        get() = manufacturer.contains("HUAWEI") || manufacturer.contains("HONOR")

    override val version: String
        get() {
            try {
                // Keeps the text after the first underscore, e.g. "X_3.1" gives "3.1"; without an
                // underscore indexOf is -1 so the whole string is kept. A null property throws
                // here and falls through to "4.0".
                val string = getSystemProperty("ro.build.version.emui")!!
                return string.substring(string.indexOf("_") + 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "4.0"
        }

    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupAwakedAppListActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        // Exact string match, so "3.1.0" takes the else branch.
        if (hwEmuiVersion == "3.1") {
            intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity")
        } else {
            intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity")
        }
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        try {
            starter.startActivityForResult(intent, requestCode)
        } catch (e: Throwable) {
            intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
            starter.startActivityForResult(intent, requestCode)
        }
    }
}
