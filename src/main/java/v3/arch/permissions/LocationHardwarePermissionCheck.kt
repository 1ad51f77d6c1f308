/*
 * Matches only a request for exactly the one location hardware permission; context and integer are
 * ignored.
 */
package v3.arch.permissions

import android.content.Context

internal val LocationHardwarePermissionCheck: (Context, Array<out String>, Int) -> Boolean =
    { _, permissions, _ ->
        permissions.size == 1 && permissions.contains("android.permission.LOCATION_HARDWARE")
    }
