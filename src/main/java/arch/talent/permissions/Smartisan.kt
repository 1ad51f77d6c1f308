/*
 * Opens a security app's launch intent for auto-start settings on devices whose manufacturer
 * string contains "SMARTISAN".
 */
package arch.talent.permissions

import v3.arch.permissions.HolderTarget

internal object Smartisan : Basic() {

    /**
     * 打开锤子手机的安全中心
     */
    override fun goAutoStartSettings( starter: HolderTarget, requestCode: Int) {
        // Throws NullPointerException, which is not caught here, when that package has no launch
        // intent.
        val intent = starter.context!!.packageManager.getLaunchIntentForPackage("com.smartisanos.security")!!;
        starter.startActivityForResult(intent, requestCode)
    }


    /**
     * 是否是锤子手机
     */
    override val isDevice: Boolean get() {
        return manufacturer.contains("SMARTISAN")
    }
}
