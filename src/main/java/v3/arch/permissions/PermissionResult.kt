package v3.arch.permissions

/**
 * The outcome of a request; [data] is its code for the Java callbacks.
 */
enum class PermissionResult(val data: Int) {
    GRANTED(0),
    DENIED(1),
    PERMANENTLY_DENIED(2),
    ERROR(3),
    IGNORE(4);

    /** A denied request may be asked again while the chain has retries left. */
    val isRetryState: Boolean
        get() = this == DENIED
}
