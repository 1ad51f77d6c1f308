/*
 * Launches the system request to ignore battery optimizations for the target's own package,
 * passing the request code so the result comes back.
 */
package v3.arch.permissions

import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal val BatteryIgnoreOptimizationScheduler: (HolderTarget, Array<String>, Int, Int) -> Unit
    get() = { t, _, _, rc ->
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        // 系统界面需要知道当前应用的包名
        intent.data = Uri.parse("package:${t.packageName}")
        t.startActivityForResult(intent, rc)
    }
