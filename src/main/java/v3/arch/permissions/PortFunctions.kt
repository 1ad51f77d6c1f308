package v3.arch.permissions

import android.content.Context

/** Whether a port takes the requested permissions (context, permissions, flag). */
typealias MatcherFunction = (Context, Array<String>, Int) -> Boolean

/** Whether one permission is granted (context, permission, flag). */
typealias CheckerFunction = (Context, String, Int) -> Boolean

/** Extra flag bits for a request (target, permissions, flag). */
typealias MarkerFunction = (ClientTarget, Array<String>, Int) -> Int

/** Asks for the permissions; the answer comes later to the holder (holder, permissions, flag, request code). */
typealias PortScheduler = (HolderTarget, Array<String>, Int, Int) -> Unit

/** Asks for the permissions and answers at once (holder, permissions, flag). */
typealias ResultScheduler = (HolderTarget, Array<String>, Int) -> PortResult

/** Same as [Context.checkPermission] for one permission. */
fun checkPermission(context: Context, permission: String): Boolean = context.checkPermission(permission)

/** Same as [Context.shouldRationale]. */
fun shouldRationale(context: Context, permission: String): Boolean = context.shouldRationale(permission)

fun shouldRationale(context: Context, permissions: Array<String>): Boolean = context.shouldRationale(permissions)

/** Same as [Context.isValid]. */
fun isValid(context: Context): Boolean = context.isValid()
