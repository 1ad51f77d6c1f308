/*
 * True only when flag bit 4 is clear and checkPermission passes; bit 4 set returns false
 * unchecked.
 */
package v3.arch.permissions

import android.content.Context

internal object AtLeastMPermissionCheck : (Context, String, Int) -> Boolean {
    override fun invoke(context: Context, permission: String, flags: Int): Boolean {
        return flags and 4 == 0 && checkPermission(context, permission)
    }
}
