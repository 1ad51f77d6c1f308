package v3.arch.permissions

import android.content.Context

/**
 * 仅当单独申请忽略电池优化权限时匹配
 */
internal val BatteryIgnoreOptimizationMatcher: (Context, Array<String>, Int) -> Boolean
    get() = { _, permissions, _ ->
        permissions.size == 1 && permissions.contains("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
    }
