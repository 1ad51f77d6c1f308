package v3.arch.permissions

/**
 * What a port's scheduler gives back: [Pending] when the answer comes later to the holder, or a
 * [PortResult] at once.
 */
sealed class CallResult

object Pending : CallResult()

sealed class PortResult : CallResult()

/** The port could not ask, for example without a valid context. */
object Error : PortResult()
