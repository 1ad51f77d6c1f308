/*
 * Matches any request list that contains the background start-up permission string, whatever else
 * it holds.
 */
package v3.arch.permissions

import android.content.Context

internal val BackgroundStartUpMatcher: (Context, Array<String>, Int) -> Boolean
    get() = { _, permissions, _ ->
        permissions.contains("com.android.permission.cn.ACTIVITY_BACKGROUND_START_UP")
    }
