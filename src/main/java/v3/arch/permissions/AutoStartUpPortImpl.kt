package v3.arch.permissions

import arch.talent.permissions.HuaWei
import arch.talent.permissions.LeShi
import arch.talent.permissions.MeiZu
import arch.talent.permissions.OPPO
import arch.talent.permissions.Samsung
import arch.talent.permissions.Smartisan
import arch.talent.permissions.VIVO
import arch.talent.permissions.XiaoMi
import arch.talent.permissions.getPhoneType

/**
 * The checker and the scheduler both call getPhoneType() on every request, so their lists of codes
 * must stay the same.
 */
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
                5 -> XiaoMi.goAutoStartSettings(t, rc)
                6 -> VIVO.goAutoStartSettings(t, rc)
                3 -> OPPO.goAutoStartSettings(t, rc)
                2 -> HuaWei.goAutoStartSettings(t, rc)
                9 -> Samsung.goAutoStartSettings(t, rc)
                7 -> LeShi.goAutoStartSettings(t, rc)
                12 -> Smartisan.goAutoStartSettings(t, rc)
                1 -> MeiZu.goAutoStartSettings(t, rc)
                else -> throw UnsupportedOperationException()
            }
        }
    }

    /**
     * A code added here but not to the scheduler branches reaches its throwing else. A code
     * missing here is always reported as granted.
     */
    private fun isUnHandledDevice(): Boolean {
        return when (getPhoneType()) {
            1,
            2,
            3,
            5,
            6,
            7,
            9,
            12 -> false
            else -> true
        }
    }


    override fun tags(): Int {
        return 257
    }
}
