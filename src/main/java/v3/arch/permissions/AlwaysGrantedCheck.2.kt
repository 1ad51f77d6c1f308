package v3.arch.permissions

import android.content.Context

object AlwaysGrantedCheck : (Context, Array<out String>, Int) -> Boolean {
    /**
     * Reports granted for any permission set and flag, without looking at the context.
     */
    override fun invoke(context: Context, permissions: Array<out String>, flag: Int): Boolean {
        return true
    }

}
