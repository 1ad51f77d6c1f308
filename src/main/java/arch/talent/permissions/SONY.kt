/*
 * Sends permission-settings requests on devices whose manufacturer string contains "SONY" to one
 * fixed component, passing this app's package name as an extra.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object SONY : Basic() {

    /**
     * 跳转到具体的授权界面
     *
     * 授权界面UI是根据厂商不同所定制的
     */
    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        // No action is set; the explicit component alone picks the target, and its availability is
        // not checked before launching.
        val intent = Intent()
        intent.putExtra("packageName", starter.packageName)

        val componentName = ComponentName(
            "com.sonymobile.cta",
            "com.sonymobile.cta.SomcCTAMainActivity"
        )
        intent.component = componentName

        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * 是否是索尼手机
     */
    override val isDevice: Boolean get() {
        return manufacturer.contains("SONY")
    }

}
