/*
 * Decides from a context and flag bits whether a permission counts as granted, and is usable as a
 * plain function value.
 */
package v3.arch.permissions

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

object PermissionGrantedCheck : (Context, String, Int) -> Boolean {

    override fun invoke(context: Context, permission: String, flag: Int): Boolean {
        // With flag bit 4 set the permission is always reported as not granted
        if ((flag and 4) == 0) {
            val applicationInfo: ApplicationInfo? = context.applicationInfo
            // Apps that target below API 23 get their permissions at install time, so these are
            // treated as granted without a check.
            if (applicationInfo != null && applicationInfo.targetSdkVersion < Build.VERSION_CODES.M) {
                return true
            }
            return checkPermission(context, permission)
        }
        return false
    }
}
