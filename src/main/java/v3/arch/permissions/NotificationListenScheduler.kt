/*
 * Sends the user to the system notification-listener settings screen through the holder, using the
 * caller's request code, since this access is switched on there rather than through a runtime
 * permission dialog.
 */
package v3.arch.permissions

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings

/**
 * Permission port: manage Notification listener
 */
internal object NotificationListenScheduler : PortScheduler {

    @SuppressLint("InlinedApi")
    override fun invoke(
        holder: HolderTarget,
        request: Array<String>,
        tags: Int,
        requestCode: Int,
    ) {
        val intent = Intent().apply {
            action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS

        }
        holder.startActivityForResult(intent, requestCode)
        Pending
    }

}
