/*
 * Meizu override: permission and overlay pages both send the SHOW_APPSEC action with this package
 * name, and auto-start launches the security app's launcher intent.
 */
package arch.talent.permissions

import android.content.Intent
import android.text.TextUtils
import java.util.Locale
import v3.arch.permissions.HolderTarget

internal object MeiZu : Basic() {
    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        // Throws NullPointerException if the holder has no context or the security app has no
        // launch intent.
        val intent = starter.context!!.packageManager.getLaunchIntentForPackage("com.meizu.safe")!!
        starter.startActivityForResult(intent, requestCode)
    }


    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val packageName = starter.packageName!!
        // Unlike goPermissionSettings, no CATEGORY_DEFAULT is added and a null package name throws
        // first.
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.putExtra("packageName", packageName)
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("packageName", starter.packageName)
        starter.startActivityForResult(intent, requestCode)
    }

    override val isDevice: Boolean
        get() {
            if (manufacturer.contains("MEIZU")) {
                return true
            }
            // Fallback when the manufacturer lacks MEIZU: a display id containing flyme in any
            // case counts; each such read runs getprop again.
            val meizuFlymeOSFlag = getSystemProperty("ro.build.display.id")
            if (!TextUtils.isEmpty(meizuFlymeOSFlag)) {
                if (meizuFlymeOSFlag!!.lowercase(Locale.getDefault()).contains("flyme")) {
                    return true
                }
            }
            return false
        }
}
