package v3.arch.permissions

import android.content.Context

/**
 * One kind of permission access: which requests it takes ([match]), whether a permission is
 * granted ([check]), the flags it adds ([mark]) and how it asks ([schedule]).
 */
interface PermissionPort {
    val name: String
    val priority: Int
    val isPendingApplicator: Boolean

    fun check(context: Context, permission: String, flag: Int): Boolean

    fun mark(t: ClientTarget, permissions: Array<String>, flag: Int): Int

    fun match(context: Context, permissions: Array<String>, flag: Int): Boolean

    fun schedule(t: HolderTarget, permissions: Array<String>, flag: Int, code: Int): CallResult
}
