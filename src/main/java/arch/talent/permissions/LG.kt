/*
 * LG override that opens a settings activity with this package name as an extra; other settings
 * pages use Basic's defaults.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object LG : Basic() {

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val componentName = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessLockSummaryActivity")
        val intent = Intent("android.intent.action.MAIN").putExtra("packageName", starter.packageName).setComponent(componentName)
        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * Exact equality, unlike the contains checks other vendors use.
     */
    override val isDevice: Boolean
        get() = manufacturer == "LG"


}
