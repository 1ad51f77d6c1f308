/*
 * Wraps a Context as a request target and turns it into an ActivityHolder or ContextHolder
 * depending on its runtime type.
 */
package v3.arch.permissions

import android.app.Activity
import android.content.Context

abstract class ClientTarget protected constructor(
    /**
     * Context in current [ClientTarget]
     */
    val context: Context
) : Target() {

    fun isValid(): Boolean = isValid(context)

    fun toHolderTarget(): HolderTarget {
        return if (context is Activity) ActivityHolder(context) else ContextHolder(context)
    }
}
