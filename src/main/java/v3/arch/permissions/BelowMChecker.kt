/*
 * Bit 4 in options denies outright and bit 2 forces a real check, so options 6 gives false, 2
 * calls checkPermission and 0 gives true.
 */
package v3.arch.permissions

import android.content.Context

internal val BelowMChecker: (Context, String, Int) -> Boolean
    get() = { context, permission, options ->
        // 选项含 4 时不通过；含 2 时需实际检测权限
        (options and 4) == 0
            && ((options and 2) == 0 ||
            checkPermission(context, permission))
    }
