/*
 * Never matches, whatever context, permission list or options are passed.
 */
package v3.arch.permissions

import android.content.Context

internal val BelowLMatcher: (Context, Array<String>, Int) -> Boolean
    get() = { _, _, _ -> false }
