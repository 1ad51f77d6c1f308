/*
 * Reports granted when the system PowerManager already exempts this app's own package from battery
 * optimizations.
 */
package v3.arch.permissions

import android.content.Context
import android.os.PowerManager

internal val BatteryIgnoreOptimizationChecker: (Context, String, Int) -> Boolean
    get() = { context, _, _ ->
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
    }
