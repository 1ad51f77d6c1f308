package v3.arch.permissions

import android.content.Context
import androidx.core.content.PermissionChecker

/**
 * The real access: the permission is granted and its app op is allowed.
 */
internal object ExecPermissionChecker {
    fun accessPermissionReal(context: Context, permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
    }
}
