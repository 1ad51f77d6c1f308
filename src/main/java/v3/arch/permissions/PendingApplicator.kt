/*
 * Wraps a PortScheduler that starts a request and then reports Pending, so callers expect the
 * outcome later.
 */
package v3.arch.permissions

class PendingApplicator(
    val scheduler: PortScheduler,
) : Applicator() {

    fun apply(
        t: HolderTarget,
        permissions: Array<String>,
        flag: Int,
        code: Int,
    ): CallResult {
        scheduler(t,permissions, flag, code)
        return Pending
    }

}
