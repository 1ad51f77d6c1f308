/*
 * Result value holding three permission lists that all default to empty.
 */
package v3.arch.permissions

data class GrantedResult(
    val granted: List<String> = emptyList(),
    val denied: List<String> = emptyList(),
    val permanentlyDenied: List<String> = emptyList()
): PortResult()
