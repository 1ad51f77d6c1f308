/*
 * Handles the auto-start permission by registering three lambdas when the object is built. The
 * matcher fires when the requested list contains the START_UP permission string. The checker
 * reports the permission as held only on phone types it has no handler for. The scheduler opens
 * the vendor's own auto-start settings screen for the detected phone type and passes the request
 * code along.
 */
package v3.arch.permissions

import arch.talent.permissions.HuaWei
import arch.talent.permissions.LeShi
import arch.talent.permissions.MeiZu
import arch.talent.permissions.OPPO
import arch.talent.permissions.PHONE_TYPE_HUA_WEI
import arch.talent.permissions.PHONE_TYPE_LS
import arch.talent.permissions.PHONE_TYPE_MEI_ZU
import arch.talent.permissions.PHONE_TYPE_OPPO
import arch.talent.permissions.PHONE_TYPE_SAMSUNG
import arch.talent.permissions.PHONE_TYPE_SMARTISAN
import arch.talent.permissions.PHONE_TYPE_VIVO
import arch.talent.permissions.PHONE_TYPE_XIAO_MI
import arch.talent.permissions.Samsung
import arch.talent.permissions.Smartisan
import arch.talent.permissions.VIVO
import arch.talent.permissions.XiaoMi
import arch.talent.permissions.getPhoneType

internal class AutoStartUpPortImpl : FeaturePermissionPortImpl("autoStart", 60) {
    init {
        // 权限列表中包含自启动权限时匹配
        matcher { _, permissions, _ ->
            permissions.contains("com.android.permission.cn.START_UP")
        }

        // 只有未适配的机型才视为已授权
        checker { _, _, _ -> isUnHandledDevice() }
        // 按机型跳转到对应的自启动设置界面
        scheduler { t, _, _, rc ->
            when (getPhoneType()) {
                // Each branch hands the target and request code to one vendor object. These eight
                // types are the same eight listed in isUnHandledDevice, so a type that falls to
                // the else branch and throws is one the checker reports as true.
                PHONE_TYPE_XIAO_MI -> XiaoMi.goAutoStartSettings(t, rc)
                PHONE_TYPE_VIVO -> VIVO.goAutoStartSettings(t, rc)
                PHONE_TYPE_OPPO -> OPPO.goAutoStartSettings(t, rc)
                PHONE_TYPE_HUA_WEI -> HuaWei.goAutoStartSettings(t, rc)
                PHONE_TYPE_SAMSUNG -> Samsung.goAutoStartSettings(t, rc)
                PHONE_TYPE_LS -> LeShi.goAutoStartSettings(t, rc)
                PHONE_TYPE_SMARTISAN -> Smartisan.goAutoStartSettings(t, rc)
                PHONE_TYPE_MEI_ZU -> MeiZu.goAutoStartSettings(t, rc)
                else -> throw UnsupportedOperationException()
            }
        }
    }

    private fun isUnHandledDevice(): Boolean {
        return when (getPhoneType()) {
            PHONE_TYPE_MEI_ZU,
            PHONE_TYPE_HUA_WEI,
            PHONE_TYPE_OPPO,
            PHONE_TYPE_XIAO_MI,
            PHONE_TYPE_VIVO,
            PHONE_TYPE_LS,
            PHONE_TYPE_SAMSUNG,
            PHONE_TYPE_SMARTISAN -> false
            else -> true
        }
    }


    override fun tags(): Int {
        return 257
    }
}
