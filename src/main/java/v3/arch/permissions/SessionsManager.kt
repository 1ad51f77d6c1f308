/*
 * Tracks permission sessions from enqueue to completion. Each session goes into a FIFO queue and
 * into a map keyed by its chain, and then a host is started that can pull chains out. A context
 * target launches PermissionHolderActivity in a new task. A fragment-activity or activity target
 * gets a headless hold fragment, which is added once per fragment manager and cached. Hosts take
 * the next chain through beginCall, drive it through call and the rationale callbacks, and end it
 * with outCall. Delayed messages on a main-looper handler cover the activity-launch timeout,
 * deferred work and re-check runnables, and each has a matching cancel method.
 */
package v3.arch.permissions

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.collection.ArrayMap
import java.util.ArrayDeque
import java.util.Queue
import android.app.FragmentManager as FrameworkFragmentManager
import androidx.fragment.app.FragmentManager as SupportFragmentManager

class SessionsManager {
    private val frameworkTag = "FrameworkHoldFragment"
    private val supportTag = "SupportHoldFragment"

    /**
     * Sessions wait here for a host; beginCall polls one per call, so chains are handed out in the
     * order enqueue received them.
     */
    private val pendingSessions: Queue<Session> by lazy {
        ArrayDeque<Session>()
    }
    /**
     * Holds each session from enqueue until outCall; every chain-based lookup below goes through
     * this map, so once a chain is removed the rationale calls do nothing.
     */
    private val accessSessions: ArrayMap<Chain, Session> = ArrayMap()

    /**
     * Caches the hold fragment committed for each fragment manager until its removal message is
     * handled, so a second enqueue before the commit lands reuses that fragment instead of adding
     * another.
     */
    private val frameworkHolders by lazy {
        hashMapOf<FrameworkFragmentManager, HoldFragment>()
    }
    private val supportHolders by lazy {
        hashMapOf<SupportFragmentManager, SupportHoldFragment>()
    }

    private val MSG_ACTIVITY_NOT_CREATED = 0x02
    private val MSG_DEFFER_RUNNABLE = 0x03
    private val MSG_RE_CHECK_PERMISSION = 0x04
    private val ID_REMOVE_FRAGMENT_MANAGER = 0x01


    /**
     * Bound to the main looper, so every delayed message posted below is delivered on the UI
     * thread.
     */
    private val uiHandler by lazy {
        UiHandler(this, Looper.getMainLooper())
    }

    /**
     * Returns null when no session is pending.
     */
    internal fun beginCall(): Chain? {
        return pendingSessions.poll()?.chain
    }

    internal fun call(t: HolderTarget, chain: Chain) {
        val sessionPort = accessSessions[chain]?.sessionPort
        // Throws if the chain has no session, for example after outCall has already removed it.
        sessionPort!!.schedule(t, chain.permissions, chain.flag, Runtime.permissionRequestCode)
    }

    internal fun callRationaleAllowed(chain: Chain) {
        accessSessions[chain]?.allowRationaleCall?.invoke(chain)
    }

    internal fun callRationaleDenied(chain: Chain) {
        accessSessions[chain]?.refuseRationaleCall?.invoke(chain)
    }

    internal fun checkPermissionByMatchPort(
        port: PermissionPort,
        context: Context,
        permission: String,
        flag: Int
    ): Boolean {
        // Any true from the port wins immediately; for example, with flag 5, 5 and 4 is 4, so a
        // false from the port is replaced by the ExecPermissionChecker result, while with flag 3
        // the port's false is returned.
        var result = port.check(context, permission, flag)
        if (result) return true

        // fall back to the real system permission state
        if (flag and 4 != 0) {
            result = ExecPermissionChecker.accessPermissionReal(context, permission)
        }
        return result
    }


    /**
     * Each supported branch records the session in both collections before waking its host,
     * because the host reads them back through beginCall and takeSession; any other target type
     * throws UnsupportedOperationException.
     */
    internal fun enqueue(session: Session) {
        val target = session.target
        if (target is ContextTarget) {
            pendingSessions.offer(session)
            accessSessions[session.chain] = session
            val activityIntent = Intent(target.context, PermissionHolderActivity::class.java)
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            target.context.startActivity(activityIntent)
            val message =
                uiHandler.obtainMessage(MSG_ACTIVITY_NOT_CREATED, session)
            // Unless notifyActivityCreated removes it within 5000 ms, the handler receives this
            // session under MSG_ACTIVITY_NOT_CREATED.
            uiHandler.sendMessageDelayed(message, 5 * 1000L)
            return
        }
        if (target is FragmentActivityTarget) {
            val fragmentManager = target.activity.supportFragmentManager
            pendingSessions.offer(session)
            accessSessions[session.chain] = session
            // commit一次就找不到了？？？
            var holdFragment = fragmentManager.findFragmentByTag(supportTag) as? SupportHoldFragment
            // A fragment committed with commitAllowingStateLoss is not findable by tag until the
            // transaction executes, so the cache is checked before creating a new fragment.
            if (holdFragment == null) {
                holdFragment =
                    supportHolders[fragmentManager] ?: SupportHoldFragment().also { fragment ->
                        fragmentManager.beginTransaction().add(fragment, supportTag)
                            .commitAllowingStateLoss()
                        supportHolders[fragmentManager] = fragment
                        // Posted with no delay, so the cache only bridges the gap until the commit
                        // makes the fragment findable by tag.
                        uiHandler.obtainMessage(ID_REMOVE_FRAGMENT_MANAGER, fragmentManager)
                            .sendToTarget()
                    }
            }
            // If the fragment is not attached yet, the call returns early and the session stays
            // queued in pendingSessions.
            holdFragment.beginCall()
            return
        }
        if (target is ActivityTarget) {
            val fragmentManager = target.activity.fragmentManager
            if (fragmentManager != null) {
                pendingSessions.offer(session)
                accessSessions[session.chain] = session
                // commit一次就找不到了？？？
                var holdFragment = fragmentManager.findFragmentByTag(frameworkTag) as? HoldFragment
                if (holdFragment == null) {
                    holdFragment =
                        frameworkHolders[fragmentManager] ?: HoldFragment().also { fragment ->
                            fragmentManager.beginTransaction().add(fragment, frameworkTag)
                                .commitAllowingStateLoss()
                            frameworkHolders[fragmentManager] = fragment
                            uiHandler.obtainMessage(ID_REMOVE_FRAGMENT_MANAGER, fragmentManager)
                                .sendToTarget()
                        }
                }
                holdFragment.beginCall()
            }
            return
        }
        throw UnsupportedOperationException(target.javaClass.simpleName + " Not Support for runtimeScheduler")
    }


    /**
     * Posts r under MSG_DEFFER_RUNNABLE with a 1000 ms delay; unMarkFeatureWork removes every such
     * message still pending, not just this one.
     */
    internal fun markFeatureWork(r: Runnable) {
        val message = uiHandler.obtainMessage(MSG_DEFFER_RUNNABLE, r)
        uiHandler.sendMessageDelayed(message, 1000L)
    }

    internal fun notifyActivityCreated() {
        uiHandler.removeMessages(MSG_ACTIVITY_NOT_CREATED)
    }

    internal fun outCall(chain: Chain, result: PermissionResult) {
        // Removing before invoking finishCall means a later call on the same chain throws, and
        // rationale calls on it are ignored.
        val session = accessSessions.remove(chain)
        session?.finishCall?.invoke(result)
    }

    internal fun removeFragmentManager(mgr: Any) {
        if (mgr is FrameworkFragmentManager) frameworkHolders.remove(mgr)
        if (mgr is SupportFragmentManager) supportHolders.remove(mgr)
    }

    /**
     * Posts r with a 4500 ms delay; stopReCheckPageOpen cancels all pending re-check messages.
     */
    internal fun startReCheckPageOpen(r: Runnable) {
        val message = uiHandler.obtainMessage(MSG_RE_CHECK_PERMISSION, r)
        uiHandler.sendMessageDelayed(message, 4500L)
    }

    internal fun stopReCheckPageOpen() {
        uiHandler.removeMessages(MSG_RE_CHECK_PERMISSION)
    }

    /**
     * Unlike outCall, this lookup leaves the session in place.
     */
    internal fun takeSession(chain: Chain): Session? {
        return accessSessions[chain]
    }

    internal fun unMarkFeatureWork() {
        uiHandler.removeMessages(MSG_DEFFER_RUNNABLE)
    }
}
