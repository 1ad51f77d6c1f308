/*
 * Supplies the default settings navigation that each vendor object extends and overrides:
 * permission and auto-start pages both open the app details screen, overlay opens the system
 * overlay screen for this package, background start-up does nothing, and association start throws.
 */
package arch.talent.permissions

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import v3.arch.permissions.HolderTarget

internal open class Basic : DeviceFeatures {

    override val version: String
        get() = Build.VERSION.RELEASE


    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        // Throws unless a subclass overrides it.
        throw NotImplementedError()
    }

    override val isDevice: Boolean
        get() = true

    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val packageName = starter.packageName!!
        // Reads the static constant by reflection; field[null] passes no instance because the
        // field is static.
        val field = Settings::class.java.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION")
        val intent = Intent(field[null].toString())
        intent.data = Uri.parse("package:$packageName")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }

    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {

    }
}
