package v3.arch.permissions

import android.content.Context
import arch.talent.permissions.PHONE_TYPE_XIAO_MI
import arch.talent.permissions.getPhoneType

internal val BackgroundStartUpChecker: (Context, String, Int) -> Boolean
    get() = { _, _, _ ->
        // 只有小米机型需要处理后台启动
        when (getPhoneType()) {
            // PHONE_TYPE_XIAO_MI is the only code the scheduler handles. Every other code reports
            // granted.
            PHONE_TYPE_XIAO_MI -> false
            else -> true
        }
    }
