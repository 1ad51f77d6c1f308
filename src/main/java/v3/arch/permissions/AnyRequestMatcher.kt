package v3.arch.permissions

import android.content.Context

internal object AnyRequestMatcher : (Context, Array<out String>, Int) -> Boolean {
    /**
     * Matches any permission set and flag, without looking at the context.
     */
    override fun invoke(context: Context, permissions: Array<out String>, flags: Int): Boolean {
        // Returns true regardless of arguments, even for an empty array.
        return true
    }
}
