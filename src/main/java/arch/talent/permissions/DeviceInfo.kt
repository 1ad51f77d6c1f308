/*
 * Classifies the device once into a PHONE_TYPE_ code and caches vendor version values derived from
 * it.
 */
package arch.talent.permissions

internal object DeviceInfo {


    /**
     * First match wins, so MeiZu is tested before the others; declared first because the later
     * fields read it while the object initializes.
     */
    val phoneType: Int = when {
        MeiZu.isDevice -> PHONE_TYPE_MEI_ZU
        HuaWei.isDevice -> PHONE_TYPE_HUA_WEI
        OPPO.isDevice -> PHONE_TYPE_OPPO
        QiKu.isDevice -> PHONE_TYPE_QIKU
        XiaoMi.isDevice -> PHONE_TYPE_XIAO_MI
        SONY.isDevice -> PHONE_TYPE_SONY
        LeShi.isDevice -> PHONE_TYPE_LS
        CoolPad.isDevice -> PHONE_TYPE_COOLPAD
        Samsung.isDevice -> PHONE_TYPE_SAMSUNG
        VIVO.isDevice -> PHONE_TYPE_VIVO
        LG.isDevice -> PHONE_TYPE_LG
        Smartisan.isDevice -> PHONE_TYPE_SMARTISAN
        else -> PHONE_TYPE_PROTOGENESIS
    }

    /**
     * Stays -1 on non-Xiaomi phones.
     */
    val MiUIVersion: Int = if (phoneType == PHONE_TYPE_XIAO_MI) XiaoMi.version.toInt() else -1


    /**
     * Empty on non-Huawei phones.
     */
    val HWEmuiVersion: String = if (phoneType == PHONE_TYPE_HUA_WEI) HuaWei.version else ""

    /**
     * 是否是需要申请额外权限的手机
     */
    val isSpecialApplyDevice: Boolean = isOppoPhone() || isXiaoMiPhone() || isMeizuPhone()
}

/** Same as [phoneType], in function form. */
internal fun getPhoneType(): Int = phoneType
