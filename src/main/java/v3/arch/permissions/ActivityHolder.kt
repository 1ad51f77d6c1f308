/*
 * Wraps an Activity as a HolderTarget, so permission requests go through
 * ActivityCompat.requestPermissions and launches go through the activity's own
 * startActivityForResult, both carrying the caller's request code and logging nothing else.
 */
package v3.arch.permissions

import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.safedk.android.utils.Logger

data class ActivityHolder(val activity: Activity) : HolderTarget(activity) {
    override fun requestPermission(permissions: Array<out String>, code: Int) {
        ActivityCompat.requestPermissions(activity, permissions, code)
    }

    override fun startActivityForResult(intent: Intent, code: Int) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
        activity.startActivityForResult(intent, code)
    }
}
