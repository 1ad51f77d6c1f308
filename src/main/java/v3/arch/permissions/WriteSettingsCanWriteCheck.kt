package v3.arch.permissions

import android.content.Context
import android.provider.Settings

/**
 * Check permission is grant by [android.provider.Settings.System.canWrite].
 */
internal object WriteSettingsCanWriteCheck : (Context, String, Int)->Boolean {
    override fun invoke(context: Context, permission: String, flags: Int): Boolean {
        // The answer comes from the system write-settings grant alone; permission and flags are
        // ignored.
        return Settings.System.canWrite(context)
    }
}
