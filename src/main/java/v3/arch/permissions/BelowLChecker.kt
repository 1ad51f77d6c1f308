/*
 * Always reports granted, whatever context, permission or options are passed.
 */
package v3.arch.permissions

import android.content.Context

internal val BelowLChecker: (Context, String, Int) -> Boolean
    get() = { _, _, _ -> true }
