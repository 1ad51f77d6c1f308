/*
 * Matches only a request of exactly one permission, WRITE_SETTINGS. Empty or multi-permission
 * arrays give false, and context and flags are ignored.
 */
package v3.arch.permissions

import android.Manifest
import android.content.Context

/**
 * Check single permission is [android.Manifest.permission.WRITE_SETTINGS].
 * @see [WriteSettingsCanWriteCheck]
 */
internal object WriteSettingsPermissionCheck : (Context, Array<out String>, Int)->Boolean {
    override fun invoke(context: Context, permissions: Array<out String>, flags: Int): Boolean {
        return permissions.size == 1
                && permissions.contains(Manifest.permission.WRITE_SETTINGS)
    }
}
