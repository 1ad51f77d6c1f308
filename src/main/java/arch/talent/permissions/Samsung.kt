/*
 * Opens a device-management app for auto-start settings on devices whose manufacturer string
 * contains "SAMSUNG", trying one launcher package and then a second.
 */
package arch.talent.permissions

import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object Samsung : Basic() {

    /**
     * 打开三星设备管理应用，先尝试国行版本
     */
    override fun goAutoStartSettings( starter: HolderTarget, requestCode: Int) {
        var intent: Intent? = null
        // If the first package has no launch intent, !! throws and the catch retries with the
        // second package; a failure there is not caught and reaches the caller.
        try {
            intent = starter.context!!.packageManager.getLaunchIntentForPackage("com.samsung.android.sm_cn")!!;
            starter.startActivityForResult(intent, requestCode)
        } catch (err: Throwable) {
            intent = starter.context!!.packageManager.getLaunchIntentForPackage("com.samsung.android.sm")!!;
            starter.startActivityForResult(intent, requestCode)
        }
    }

    override fun goBackgroundStartUpSettings( starter: HolderTarget, requestCode: Int) {
        TODO("not implemented")
    }




    /**
     * 是否是三星手机
     */
    override val isDevice: Boolean get() {
        return manufacturer.contains("SAMSUNG")
    }
}
