/*
 * Splits requested permissions into granted and denied using the holder's context, with the check
 * picked by flags: bit 4 for real access, bit 2 for plain grant state.
 */
package v3.arch.permissions

internal object DefaultSchedulerFilter : (HolderTarget, Array<out String>, Int) -> PortResult {
    override fun invoke(target: HolderTarget, permissions: Array<out String>, flags: Int): PortResult {
        // Bit 4 also implies checkGranted, so flags 4 or 6 check through
        // AccessPermissionBlock.
        val checkRealAccess = flags and 4 != 0
        val checkGranted = checkRealAccess || (flags and 2 != 0)

        // Flags lacking bits 2 and 4, such as 0, grant everything without touching the context.
        if (!checkRealAccess && !checkGranted) {
            return GrantedResult(
                permissions.asList()
            )
        }

        val context = target.context ?: return Error
        if (!isValid(context)) {
            return Error
        }

        val checkFunction = if (checkRealAccess) AccessPermissionBlock(context) else GrantedPermissionBlock(context)

        val (granted, denied) = mutableListOf<String>() to mutableListOf<String>()
        for (permission in permissions) {
            if (checkFunction(permission)) granted.add(permission) else denied.add(permission)
        }

        // Partial grants still give GrantedResult: with flags 2, A granted and B not, the result
        // is GrantedResult([A], [B]); all-denied or empty input gives DeniedResult.
        return if (granted.isNotEmpty()) {
            GrantedResult(
                granted,
                denied
            )
        } else {
            DeniedResult(denied)
        }
    }
}
