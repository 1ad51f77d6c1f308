/*
 * Host for permission requests: subclasses start activities for results and request permissions,
 * and the target is valid only while its context exists and is valid.
 */
package v3.arch.permissions

import android.content.Context
import android.content.Intent

sealed class HolderTarget(context: Context?) : Target() {
    abstract fun startActivityForResult(intent: Intent, request: Int)

    abstract fun requestPermission(permissions: Array<out String>, request: Int)

    val context: Context? = context

    val packageName: String? get() = context?.packageName

    fun isValid(): Boolean {
        return context?.let { ctx -> ctx.isValid() } ?: false
    }
}
