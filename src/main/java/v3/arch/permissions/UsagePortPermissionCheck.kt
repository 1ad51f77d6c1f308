package v3.arch.permissions

import android.Manifest
import android.content.Context

/**
 * [android.Manifest.permission.PACKAGE_USAGE_STATS].
 *
 * Check single permission is [android.Manifest.permission.PACKAGE_USAGE_STATS].
 * @see [android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS] by [UsagePortSettingsAction].
 * @see [android.app.AppOpsManager.OPSTR_GET_USAGE_STATS] by [UsagePortAppOpsCheck].
 */
internal object UsagePortPermissionCheck : (Context, Array<out String>, Int)->Boolean {
    /**
     * True only for exactly one permission equal to PACKAGE_USAGE_STATS; empty or mixed arrays
     * return false, and context and flags are ignored.
     */
    override fun invoke(context: Context, permissions: Array<out String>, flags: Int): Boolean {
        return permissions.size == 1
                && permissions[0] == Manifest.permission.PACKAGE_USAGE_STATS
    }
}
