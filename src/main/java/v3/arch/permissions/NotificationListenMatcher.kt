/*
 * Claims a request only when it has exactly one entry, BIND_NOTIFICATION_LISTENER_SERVICE; a
 * larger or mixed request is left to other ports.
 */
package v3.arch.permissions

import android.Manifest
import android.content.Context

/**
 * Permission port: manage Notification listener
 */
internal object NotificationListenMatcher : MatcherFunction {

    override fun invoke(context: Context, request: Array<String>, tags: Int): Boolean {
        return request.size == 1
                && request.contains(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)
    }

}
