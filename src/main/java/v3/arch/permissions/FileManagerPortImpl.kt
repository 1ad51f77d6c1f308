/*
 * Port for MANAGE_EXTERNAL_STORAGE. It matches only that permission, checks it with
 * Environment.isExternalStorageManager, and asks by opening this app's all-files-access settings
 * page for a result.
 */
package v3.arch.permissions

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings

/**
 * MANAGE_EXTERNAL_STORAGE (all-files access, API 30+), granted on its settings page.
 */
internal class FileManagerPortImpl : FeaturePermissionPortImpl() {
    init {
        // Matches only when this is the sole permission requested, so a mixed request does not
        // reach this port.
        matcher { _, permissions, _ ->
            permissions.size == 1 && permissions[0] == Manifest.permission.MANAGE_EXTERNAL_STORAGE
        }
        checker { _, _, _ -> Environment.isExternalStorageManager() }
        scheduler { t, _, _, rc ->
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            // The "package:" URI opens this app's own entry, and rc lets the holder match the
            // returned result.
            t.startActivityForResult(intent.setData(Uri.parse("package:${t.packageName}")), rc)
        }
    }
}
