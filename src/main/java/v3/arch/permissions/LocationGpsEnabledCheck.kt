/*
 * Reports whether the GPS location provider is enabled, ignoring the permission and integer
 * arguments.
 */
package v3.arch.permissions

import android.content.Context
import android.location.LocationManager

internal val LocationGpsEnabledCheck: (Context, String, Int) -> Boolean =
    { context, _, _ ->
        context.getSystemService(Context.LOCATION_SERVICE)
            .let { it as LocationManager }
            .let { manager -> manager.isProviderEnabled(LocationManager.GPS_PROVIDER) }
    }
