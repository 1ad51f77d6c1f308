/*
 * Treats notification-listener access as held when this app's package is among the system's
 * enabled listener packages; permission and tags are ignored.
 */
package v3.arch.permissions

import android.content.Context

import androidx.core.app.NotificationManagerCompat

/**
 * Permission port: manage Notification listener
 */
internal object NotificationListenChecker : CheckerFunction {

    override fun invoke(context: Context, permission: String, tags: Int): Boolean {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
            .contains(context.packageName)
    }

}
