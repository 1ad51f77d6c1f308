/*
 * Handles devices whose manufacturer string contains "VIVO". Auto-start settings open a fixed
 * background-start component, while association and background start-up settings are refused.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object VIVO : Basic() {

    /**
     * 跳转到后台启动管理界面
     */
    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component =
            ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");

        // Launched without checking that the component resolves.
        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * 此机型不支持
     */
    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        // Callers must catch UnsupportedOperationException for this method and for the background
        // start-up method.
        throw UnsupportedOperationException()
    }

    override fun goBackgroundStartUpSettings( starter: HolderTarget, requestCode: Int) {
        throw UnsupportedOperationException()
    }



    /**
     * 是否是 vivo 手机
     */
    override val isDevice: Boolean get() {
        return manufacturer.contains("VIVO")
    }

}
