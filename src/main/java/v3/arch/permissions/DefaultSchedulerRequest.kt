/*
 * Forwards the request to the holder target's requestPermission with the given request code,
 * ignoring flags.
 */
package v3.arch.permissions

internal object DefaultSchedulerRequest : (HolderTarget, Array<out String>, Int, Int) -> Unit {
    override fun invoke(t: HolderTarget, permissions: Array<out String>, flags: Int, requestCode: Int) {
        t.requestPermission(permissions, requestCode)
        Pending
    }
}
