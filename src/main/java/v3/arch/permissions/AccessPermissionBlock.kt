/*
 * Binds a context to ExecPermissionChecker.accessPermissionReal, making a one-argument predicate
 * that tests each permission.
 */
package v3.arch.permissions

import android.content.Context

internal class AccessPermissionBlock(private val context: Context) : (String) -> Boolean {
    override fun invoke(permission: String): Boolean {
        return ExecPermissionChecker.accessPermissionReal(this.context, permission)
    }
}
