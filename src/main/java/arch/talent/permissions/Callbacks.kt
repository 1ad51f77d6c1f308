package arch.talent.permissions

import v3.arch.permissions.Chain

/**
 * Java-style request callbacks (see `SessionBuilder.callback`).
 */
interface PermissionCallbacks {
    /** [code] is the attempt, [all] whether every requested permission is granted. */
    fun onPermissionGranted(code: Int, permissions: List<String>, all: Boolean)

    fun onPermissionDenied(code: Int, denied: List<String>, permanentlyDenied: List<String>)

    /** [result] is the `PermissionResult.data` of the outcome. */
    fun onFinishPermissionRequest(result: Int)
}

/**
 * Java-style rationale callbacks (see `SessionBuilder.rationCallbacks`).
 */
interface RationaleCallbacks {
    fun onRationaleAccepted(chain: Chain)

    fun onRationaleDenied(chain: Chain)
}
