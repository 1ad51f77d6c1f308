/*
 * Adapts checkPermission into a one-argument predicate bound to the given context.
 */
package v3.arch.permissions

import android.content.Context

internal class GrantedPermissionBlock(private val context: Context) : (String) -> Boolean {
    override fun invoke(permission: String): Boolean {
        return checkPermission(this.context, permission)
    }
}
