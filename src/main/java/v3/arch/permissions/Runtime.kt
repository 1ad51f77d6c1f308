/*
 * Runtime for permission requests, holding shared singletons: default profiles, the client, the
 * sessions manager and an empty array. schedule sends each session one of two ways. A port with a
 * pending applicator is queued, and the holder activity later pulls it through beginCall; any
 * other port runs at once in scheduleDirectly, which retries and then fires the session's
 * callbacks.
 */
package v3.arch.permissions

import arch.talent.permissions.PermissionClient

import java.util.Collections

/**
 * Permission framework's runtime
 */
object Runtime : Calls {


    /**
     * This single request code is passed on every direct schedule call.
     */
    const val permissionRequestCode = 10010

    internal val defaultProfiles = DefaultProfiles()

    internal val client = PermissionClient()

    internal val emptyArray = arrayOf<String>()

    internal val sessionsManager = SessionsManager()

    private fun scheduleDirectly(target: ClientTarget, session: Session, sessionPort: PermissionPort) {
        val chain = session.chain
        val flag = chain.flag
        val request = chain.permissions
        var permissionResult: PermissionResult
        do {
            // Schedule
            permissionResult = when (val result = sessionPort.schedule(
                target.toHolderTarget(),
                request,
                flag,
                permissionRequestCode
            ).also {
                // Runs after each schedule attempt, before the result is examined, so the chain is
                // updated once per attempt.
                chain.call()
            }) {

                is Pending -> {
                    PermissionResult.ERROR
                }

                is Error -> {
                    PermissionResult.ERROR
                }

                is GrantedResult -> {
                    // With granted [A] and denied [B], grantedCall receives (0, [A], true),
                    // deniedCall receives (0, [B], []), and the result is DENIED; with nothing
                    // denied, only grantedCall fires and the result is GRANTED.
                    val hasDenied = result.denied.isNotEmpty()

                    session.grantedCall?.invoke(
                        0,
                        result.granted,
                        hasDenied
                    )

                    if (!hasDenied) {
                        PermissionResult.GRANTED
                    } else {
                        session.deniedCall?.invoke(
                            0,
                            result.denied,
                            Collections.emptyList()
                        )
                        PermissionResult.DENIED
                    }
                }

                is DeniedResult -> {
                    session.deniedCall?.invoke(
                        0,
                        result.denied,
                        Collections.emptyList()
                    )
                    PermissionResult.DENIED
                }
            }
        } while (permissionResult.isRetryState && !chain.isMaxCalls())
        session.finishCall?.invoke(permissionResult)
    }

    override fun beginCall(): Chain? {
        return sessionsManager.beginCall()
    }

    fun schedule(target: ClientTarget, session: Session) {
        val sessionPort = session.sessionPort
        // A pending port cannot give a result here, so its session waits in the queue.
        if (!sessionPort.isPendingApplicator) {
            scheduleDirectly(target, session, sessionPort)
        } else {
            sessionsManager.enqueue(session)
        }
    }


}
