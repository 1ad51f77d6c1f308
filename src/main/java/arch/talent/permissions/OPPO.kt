/*
 * OPPO override: auto-start and association start both delegate to Permissions.goPermissionPage,
 * overlay and permission pages open safecenter components directly, and background start-up
 * throws.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget
import v3.arch.permissions.Permissions

internal object OPPO : Basic() {
    override val isDevice: Boolean
        get() = manufacturer.contains("OPPO")

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        Permissions.goPermissionPage(starter, requestCode)
    }

    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        Permissions.goPermissionPage(starter, requestCode)
    }


    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        // Package here is com.coloros.safecenter, while goPermissionSettings targets
        // com.color.safecenter.
        intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        // Package name goes as an extra; there is no fallback if the component is missing.
        intent.putExtra("packageName", starter.packageName)
        intent.component = ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        // Throws instead of Basic's no-op, so callers on OPPO must handle
        // UnsupportedOperationException.
        throw UnsupportedOperationException()
    }
}
