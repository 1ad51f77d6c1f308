package v3.arch.permissions

import android.content.Context

import androidx.core.app.NotificationManagerCompat

/**
 * Permission port: manage Do Not Disturb（DND）
 */
internal object NotificationPolicyChecker : CheckerFunction {

    override fun invoke(context: Context, permission: String, tags: Int): Boolean {
        // Reports whether this app's notifications are enabled; the permission argument is not
        // consulted.
        val notificationManager = NotificationManagerCompat.from(context)
        return notificationManager.areNotificationsEnabled()
    }

}
