/*
 * Letv override that opens two letvsafe screens by explicit component; overlay, association start
 * and background start-up keep Basic's behavior.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

internal object LeShi : Basic() {
    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        //autoRunActivity
        val intent = Intent()
        // No fallback: if the component is missing, the start call's exception propagates.
        intent.component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.putExtra("packageName", starter.packageName)
        intent.component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps")
        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * Matches any manufacturer string containing LETV.
     */
    override val isDevice: Boolean
        get() = manufacturer.contains("LETV")
}
