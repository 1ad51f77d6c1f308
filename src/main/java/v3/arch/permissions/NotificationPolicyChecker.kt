package v3.arch.permissions

import android.app.NotificationManager
import android.content.Context

/**
 * Permission port: manage Do Not Disturb（DND）
 */
internal object NotificationPolicyChecker : CheckerFunction {

    override fun invoke(context: Context, permission: String, tags: Int): Boolean {
        // Reports whether this app has Do Not Disturb access; the permission argument is not
        // consulted.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager.isNotificationPolicyAccessGranted
    }

}
