package v3.arch.permissions

import android.content.Context

internal object AlwaysGrantedCheck : (Context, Array<out String>, Int) -> Boolean {
    override fun invoke(context: Context, permissions: Array<out String>, flags: Int): Boolean {
        // Returns true regardless of arguments, even for an empty array.
        return true
    }
}
