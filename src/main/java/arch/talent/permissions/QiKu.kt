/*
 * Opens settings screens on devices whose manufacturer string contains "QIKU" or "360". Permission
 * settings go straight to a fixed third-party component, while overlay settings try the system
 * settings activity first and fall back to that same component.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object QiKu : Basic() {

    /**
     * 跳转到具体的授权界面
     *
     * 授权界面UI是根据厂商不同所定制的
     */
    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {

        // The explicit component set below picks the target, and the packageName extra carries
        // this app's package name to that screen.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.putExtra("packageName", starter.packageName)

        val componentName = ComponentName(
            "com.qihoo360.mobilesafe",
            "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"
        )
        intent.component = componentName

        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * 导航到悬浮窗管理
     */
    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.setClassName(
            "com.android.settings",
            "com.android.settings.Settings\$OverlaySettingsActivity"
        )

        // Throws NullPointerException when the starter has no context.
        val context = starter.context!!

        // 先尝试原生设置界面
        if (isIntentAvailable(intent, context)) {
            starter.startActivityForResult(intent, requestCode)
            return
        }

        // 再尝试三方app
        intent.setClassName(
             "com.qihoo360.mobilesafe",
             "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"
        )
        // When neither screen resolves, UnsupportedOperationException reaches the caller instead
        // of a failed launch.
        if (!isIntentAvailable(intent, context)) {
            throw UnsupportedOperationException("not find match intent")
        }
        starter.startActivityForResult(intent, requestCode)
    }


    /**
     * 是否是奇酷手机
     */
    override val isDevice: Boolean get() {
        return manufacturer.contains("QIKU") ||
                manufacturer.contains("360")
    }
}
