/*
 * Opens the system Do Not Disturb access settings screen through the holder with the caller's
 * request code, because this access is granted there and not by a dialog.
 */
package v3.arch.permissions

import android.content.Intent
import android.provider.Settings

/**
 * Permission port: manage Do Not Disturb（DND）
 */
internal object NotificationPolicyScheduler : PortScheduler {

    override fun invoke(
        holder: HolderTarget,
        request: Array<String>,
        tags: Int,
        requestCode: Int,
    ) {
        val intent = Intent().apply {
            action = Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
        }
        holder.startActivityForResult(intent, requestCode)
        Pending
    }

}
