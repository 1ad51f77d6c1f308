/*
 * Opens the system location source settings screen from the target for a result with the given
 * request code; permissions and the other integer are ignored.
 */
package v3.arch.permissions

import android.content.Intent

internal val LocationSettingsOpener: (HolderTarget, Array<out String>, Int, Int) -> Unit =
    { target, _, _, requestCode ->
        val intent = Intent().apply {
            action = "android.settings.LOCATION_SOURCE_SETTINGS"
        }
        target.startActivityForResult(intent, requestCode)
        Pending
    }
