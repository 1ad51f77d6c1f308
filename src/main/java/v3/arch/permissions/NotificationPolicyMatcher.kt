/*
 * Claims a request only when it has exactly one entry, ACCESS_NOTIFICATION_POLICY, so Do Not
 * Disturb access is handled apart from other permissions.
 */
package v3.arch.permissions

import android.Manifest
import android.content.Context

/**
 * Permission port: manage Do Not Disturb（DND）
 */
internal object NotificationPolicyMatcher : MatcherFunction {

    override fun invoke(context: Context, request: Array<String>, tags: Int): Boolean {
        return request.size == 1
                && request.contains(Manifest.permission.ACCESS_NOTIFICATION_POLICY)
    }

}
