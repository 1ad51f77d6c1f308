/*
 * Sends the user to the system screen for granting write-settings access, with the result arriving
 * under requestCode. It targets the write-settings screen for this package when an activity
 * resolves it, otherwise the app's details page. Permissions and flags are unused.
 */
package v3.arch.permissions

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * Grant permission by show [android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS].
 */
internal object WriteSettingsGrantAction : (HolderTarget, Array<out String>, Int, Int)->Unit {
    override fun invoke(t: HolderTarget, permissions: Array<out String>, flags: Int, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
            data = Uri.parse("package:${t.packageName}")
        }
        val context = t.context!!
        // The resolve check avoids starting an intent that no activity handles.
        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
            t.startActivityForResult(intent, requestCode)
        } else {
            // go to system settings-app, find out name permission
            val detailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
            t.startActivityForResult(detailsIntent, requestCode)
        }
        Pending
    }
}
