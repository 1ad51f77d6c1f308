/*
 * Reports a match only when the request includes the associate-start-up permission; context and
 * flags are ignored.
 */
package v3.arch.permissions

import android.content.Context

internal object AssociationStartupCheck : (Context, Array<out String>, Int) -> Boolean {
    override fun invoke(context: Context, permissions: Array<out String>, flags: Int): Boolean {
        return permissions.contains("com.android.permission.cn.ASSOCIATE_START_UP")
    }
}
