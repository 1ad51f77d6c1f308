/*
 * Reports whether this app holds usage-stats access by asking the app-ops service about the
 * usage-stats op for the app's own uid and package. Permission and flags are unused.
 */
package v3.arch.permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

/**
 * [android.app.AppOpsManager.OPSTR_GET_USAGE_STATS]
 *
 * @see [UsagePortSettingsAction]
 * @see [UsagePortPermissionCheck]
 * @see [android.Manifest.permission.PACKAGE_USAGE_STATS]
 */
@SuppressLint("InlinedApi")
internal object UsagePortAppOpsCheck : (Context, String, Int)->Boolean {
    override fun invoke(context: Context, permission: String, flags: Int): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), context.packageName
        )
        // MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission; any other mode counts
        // only if allowed.
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else mode == AppOpsManager.MODE_ALLOWED
    }
}
