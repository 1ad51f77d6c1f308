/*
 * Wraps a ResultScheduler so scheduling returns its PortResult directly, passing arguments
 * unchanged.
 */
package v3.arch.permissions

class ResultApplicator(
    val scheduler: ResultScheduler,
) : Applicator() {

    fun apply(
        t: HolderTarget,
        permissions: Array<String>,
        flag: Int,
    ): PortResult {
        return scheduler(t,permissions, flag)
    }

}
