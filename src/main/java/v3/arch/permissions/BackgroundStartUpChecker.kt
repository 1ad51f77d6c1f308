package v3.arch.permissions

import android.content.Context
import arch.talent.permissions.getPhoneType

internal val BackgroundStartUpChecker: (Context, String, Int) -> Boolean
    get() = { _, _, _ ->
        // 只有小米机型需要处理后台启动
        when (getPhoneType()) {
            // Code 5 is the only code the scheduler handles. Every other code reports granted.
            5 -> false
            else -> true
        }
    }
