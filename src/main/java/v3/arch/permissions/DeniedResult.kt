package v3.arch.permissions

import java.util.Collections

/**
 * 异常结果
 */
data class DeniedResult(
    val denied: List<String> = Collections.emptyList(),
    val permanentlyDenied: List<String> = Collections.emptyList()
) : PortResult()
