/*
 * Opens the background start-up settings screen with the given request code, but only for the
 * XiaoMi phone type; any other type throws UnsupportedOperationException.
 */
package v3.arch.permissions

import arch.talent.permissions.PHONE_TYPE_XIAO_MI
import arch.talent.permissions.XiaoMi
import arch.talent.permissions.getPhoneType

internal val BackgroundStartUpScheduler: (HolderTarget, Array<String>, Int, Int) -> Unit
    get() = { t, _, _, rc ->
        when (getPhoneType()) {
            PHONE_TYPE_XIAO_MI -> XiaoMi.goBackgroundStartUpSettings(t, rc)
            else -> throw UnsupportedOperationException()
        }
    }
