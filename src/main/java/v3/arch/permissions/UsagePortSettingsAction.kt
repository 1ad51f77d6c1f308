package v3.arch.permissions

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings

/**
 * [android.Manifest.permission.PACKAGE_USAGE_STATS].
 *
 * @see [android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS].
 * @see [UsagePortAppOpsCheck].
 * @see [UsagePortPermissionCheck].
 */
@SuppressLint("inlinedApi")
internal object UsagePortSettingsAction : (HolderTarget, Array<out String>, Int, Int)->Unit {
    /**
     * Opens the general usage-access list rather than this app's entry. The result comes back
     * under requestCode, and permissions and flags are ignored.
     */
    override fun invoke(holderTarget: HolderTarget, permissions: Array<out String>, flags: Int, requestCode: Int) {
        holderTarget.startActivityForResult(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            requestCode
        )
    }
}
