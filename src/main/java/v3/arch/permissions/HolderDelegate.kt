/*
 * Runs one permission request chain at a time for a host target. beginCall takes the next chain
 * from Runtime, inCall stores it in savedChain, and request either shows a rationale page or asks
 * the sessions manager to request. The host's lifecycle and result callbacks then lead back into
 * endCall, which sorts the permissions into granted, denied and permanently denied groups, reports
 * them to the session callbacks, and may send a permanently denied result to a settings page.
 * endCallDirectly clears the request state, then either retries the chain or passes the result to
 * outCall and starts the next chain. The two pending flags track whether an outside page was
 * opened and returned.
 */
package v3.arch.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import arch.talent.permissions.isDefferDevices

open class HolderDelegate(
    val t: HolderTarget,
) : UIResponder, Holder {

    /**
     * The chain being handled; only read while mRequesting is true, and cleared in
     * endCallDirectly.
     */
    private var savedChain: Chain? = null
    /**
     * Set in request and cleared in endCallDirectly or onDetach; beginCall and onAttach start
     * nothing while it is set, which keeps chains one at a time.
     */
    private var mRequesting: Boolean = false
    private var mAttached = false

    /**
     * Set by markPendingTag; the re-check armed there ends the chain with ERROR if this is still
     * set while pendingStatePrepared is false.
     */
    private var pendingResultForActivity: Boolean = false
    /**
     * Set by notifyPageOpenSuccess once onPause or onStop shows the page opened; with
     * pendingResultForActivity it lets performCheckPermissionCallback continue the chain.
     */
    private var pendingStatePrepared: Boolean = false

    /**
     * The user declined the rationale: the chain is counted, reported as rationale denied and
     * evaluated with userCancel, so endCallDirectly will not retry it; any throw ends it with
     * ERROR.
     */
    override fun responseNegative(chain: Chain) {
        try {
            chain.call()
            Runtime.sessionsManager.callRationaleDenied(chain)
            endCall(chain, userCancel = true)
        } catch (ignored: Throwable) {
            endCallDirectly(chain, PermissionResult.ERROR)
        }
    }

    override fun responsePositive(chain: Chain) {
        try {
            dispatchRequestPermission(chain, callRationale = true)
        } catch (ignored: Throwable) {
            endCallDirectly(chain, PermissionResult.ERROR)
        }
    }

    /**
     * Counts the chain before the request is sent; with bit 1 of flag the result is expected from
     * another page, so markPendingTag arms the page-open re-check.
     */
    private fun dispatchRequestPermission(chain: Chain, callRationale: Boolean) {
        chain.call()
        if (callRationale) {
            Runtime.sessionsManager.callRationaleAllowed(chain)
        }
        Runtime.sessionsManager.call(t, chain)
        if ((chain.flag and 1) != 0) {
            markPendingTag(chain)
        }
    }

    private fun endCall(
        chain: Chain,
        permissions: Array<out String> = chain.permissions,
        grantResults: IntArray = intArrayOf(),
        requested: Boolean = false, // 已经调用过系统请求面板
        userCancel: Boolean = false,
    ) {
        // results of this chain are not evaluated
        if ((chain.flag and 0x100) != 0) {
            endCallDirectly(chain, PermissionResult.IGNORE, userCancel = userCancel)
            return
        }

        // Without a session there are no callbacks to report to, so the chain ends with ERROR.
        val session = Runtime.sessionsManager.takeSession(chain)
        if (session == null) {
            endCallDirectly(chain, PermissionResult.ERROR, userCancel = userCancel)
            return
        }

        val entirePermissions = chain.permissions
        val entirePermissionLength = entirePermissions.size
        // Only a full system result takes the first branch; calls using the defaults (empty
        // grantResults) re-check each permission instead. Example: 3 permissions from
        // onRequestPermissionsResult with 3 results give true, while request's endCall(chain)
        // gives 3 vs 0, so false; an empty chain gives 0 == 0 == 0, true.
        val isSystemResult =
            entirePermissionLength == permissions.size &&
                entirePermissionLength == grantResults.size

        // Rationale is only checked after the system dialog was shown for the whole list; then a
        // refused permission with no rationale counts as permanently denied (2), otherwise as
        // denied (1).
        val checkRationale = isSystemResult && requested

        val context = session.target.context
        // granted permissions are verified again against the real access
        val checkRealAccess = (chain.flag and 4) != 0
        val resultGrouping = if (isSystemResult) {
            // Groups permission names by key 0 granted, 1 denied, 2 permanently denied; withIndex
            // pairs each name with its grantResults entry, and flag bit 4 also demands
            // accessPermissionReal.
            permissions.withIndex().groupBy({ (index, permission) ->
                val isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                if (isGranted &&
                    (!checkRealAccess || ExecPermissionChecker.accessPermissionReal(context, permission))
                ) {
                    0
                } else {
                    if (checkRationale) {
                        if (shouldRationale(context, permission)) {
                            1
                        } else {
                            2
                        }
                    } else {
                        1
                    }
                }
            }, { it.value })
        } else {
            val manager = Runtime.sessionsManager
            val sessionPort = session.sessionPort
            entirePermissions.groupBy { permission ->
                val isGranted = manager.checkPermissionByMatchPort(
                    port = sessionPort,
                    context = context,
                    permission = permission,
                    flag = chain.flag
                )
                if (isGranted) {
                    0
                } else {
                    if (checkRationale) {
                        if (shouldRationale(context, permission)) {
                            1
                        } else {
                            2
                        }
                    } else {
                        1
                    }
                }
            }
        }

        // Missing keys yield empty lists, so an empty chain ends up with all lists empty and
        // isAllGranted true.
        val granted: List<String> = resultGrouping.getOrElse(0, ::emptyList)
        val denied: List<String> = resultGrouping.getOrElse(1, ::emptyList)
        val permanentlyDenied: List<String> = resultGrouping.getOrElse(2, ::emptyList)

        val isAllGranted = granted.size == entirePermissionLength
        val isPermanentlyDenied = permanentlyDenied.isNotEmpty()
        val isDenied = denied.isNotEmpty()
        // Any permanently denied permission outranks denied, and GRANTED needs every permission in
        // group 0. Example: groups {0:[a], 1:[b], 2:[c]} give PERMANENTLY_DENIED.
        var result: PermissionResult = when {
            isPermanentlyDenied -> PermissionResult.PERMANENTLY_DENIED
            isDenied -> PermissionResult.DENIED
            isAllGranted -> PermissionResult.GRANTED
            else -> PermissionResult.ERROR
        }

        when (result) {
            PermissionResult.GRANTED -> {
                // chain.calls - 1 is passed as the index, so the first call reports 0 since call()
                // ran before the request.
                session.grantedCall?.invoke(chain.calls - 1, granted, true)
                endCallDirectly(chain, result, userCancel = userCancel)
            }
            PermissionResult.DENIED -> {
                session.deniedCall?.invoke(chain.calls - 1, denied, permanentlyDenied)
                endCallDirectly(chain, result, userCancel = userCancel)
            }
            PermissionResult.PERMANENTLY_DENIED -> {
                // return@chainPermanentlyDenied falls through to the reporting below; a plain
                // return leaves endCall because a UI or responder now owns the chain.
                run chainPermanentlyDenied@{
                    if (!chain.shouldContinueWhenPermanentlyDenied()) {
                        return@chainPermanentlyDenied
                    }

                    // the guide dialog needs a valid activity
                    if ((chain.flag and 0x10) != 0) {
                        val activity = t.context.let { context ->
                            if (context is Activity && context.isValid()) {
                                context
                            } else {
                                null
                            }
                        }

                        if (activity != null) {
                            chain.permanentlyDeniedGuideNotAtAll()
                            Runtime.defaultProfiles.uiFactory.onPermanentlyDenied(
                                activity = activity,
                                responder = permanentlyUIResponder,
                                chain = chain,
                            )
                            return
                        }
                        result = PermissionResult.ERROR
                    } else {
                        chain.permanentlyDeniedGuideNotAtAll()
                        // Without bit 0x80 the dialog is skipped and the settings page opens as if
                        // the user accepted; with it the result is reported below.
                        if ((chain.flag and 0x80) == 0) {
                            permanentlyUIResponder.responsePositive(chain)
                            return
                        }
                    }
                }

                // Partial results are still reported: granted names with isAllGranted, then both
                // denied lists when not all were granted.
                if (granted.isNotEmpty()) {
                    session.grantedCall?.invoke(chain.calls - 1, granted, isAllGranted)
                }
                if (!isAllGranted) {
                    session.deniedCall?.invoke(chain.calls - 1, denied, permanentlyDenied)
                }

                endCallDirectly(chain, result, userCancel = userCancel)
            }
            else -> {
                endCallDirectly(chain, result, userCancel = userCancel)
            }
        }
    }

    /**
     * State is cleared first so inCall or beginCall can start again. A retry state restarts the
     * same chain unless it reached its max calls or the user cancelled; otherwise outCall gets the
     * result and beginCall pulls the next chain.
     */
    private fun endCallDirectly(chain: Chain, permissionResult: PermissionResult, userCancel: Boolean = false) {
        savedChain = null
        mRequesting = false
        Runtime.sessionsManager.unMarkFeatureWork()
        if (permissionResult.isRetryState && !chain.isMaxCalls() && !userCancel) {
            inCall(chain)
            return
        }
        Runtime.sessionsManager.outCall(
            chain = chain,
            result = permissionResult,
        )
        beginCall()
    }

    /**
     * Needs a valid Activity host; false when there is none or when showing or dispatching throws,
     * and request then evaluates the chain at once through endCall.
     */
    private fun handleChainPermissions(chain: Chain): Boolean {
        return t.context.let { context ->
            if (context !is Activity) {
                null
            } else {
                context
            }
        }?.takeIf { activity ->
            activity.isValid()
        }?.let { activity ->
            try {
                if (shouldShowRationaleBySettings(chain)) {
                    Runtime.client.showRationalPage(activity, this, chain)
                } else {
                    dispatchRequestPermission(chain, callRationale = false)
                }
                true
            } catch (ignored: Throwable) {
                false
            }
        } ?: false
    }

    private fun markPendingTag(chain: Chain) {
        pendingResultForActivity = true
        // The callback clears the flag before ending, so it ends the chain at most once.
        Runtime.sessionsManager.startReCheckPageOpen {
            if (pendingResultForActivity && !pendingStatePrepared) {
                pendingResultForActivity = false
                endCallDirectly(chain, PermissionResult.ERROR)
            }
        }
    }

    private fun request(chain: Chain) {
        mRequesting = true
        if (!handleChainPermissions(chain)) {
            endCall(chain)
        }
    }

    private fun nextCall() {
        // A saved chain only counts as waiting while a request is running.
        val waiting = savedChain.takeIf { mRequesting }
        if (waiting != null) {
            // Without bit 1 the result came from the system dialog, so requested = true allows the
            // rationale check; with bit 1 on isDefferDevices the evaluation is deferred through
            // markFeatureWork and skipped if the target is no longer valid.
            if ((waiting.flag and 1) == 0) {
                endCall(waiting, requested = true)
            } else if (isDefferDevices) {
                Runtime.sessionsManager.markFeatureWork {
                    if (!t.isValid()) {
                        return@markFeatureWork
                    }
                    endCall(waiting)
                }
            } else {
                endCall(waiting)
            }
        } else {
            beginCall()
        }
    }

    private fun shouldShowPermissionRationale(chain: Chain): Boolean {
        val context = t.context ?: return false
        // Bits 1 and 0x40 force the rationale page; otherwise it depends on shouldRationale over
        // all permissions, and a null context means no rationale.
        return when {
            (chain.flag and 1) != 0 -> {
                true
            }
            (chain.flag and 0x40) != 0 -> {
                true
            }
            else -> {
                shouldRationale(context, chain.permissions)
            }
        }
    }

    private fun shouldShowRationaleBySettings(chain: Chain): Boolean {
        return t.isValid() && chain.isAccessRationale() && shouldShowPermissionRationale(chain)
    }

    /**
     * With both flags set it clears them, continues the chain itself and returns false; otherwise
     * it returns pendingStatePrepared, so onActivityResult continues only when that flag alone is
     * set.
     */
    private fun performCheckPermissionCallback(): Boolean {
        if (mRequesting) {
            if (pendingResultForActivity && pendingStatePrepared) {
                pendingStatePrepared = false
                pendingResultForActivity = false
                nextCall()
            } else {
                return pendingStatePrepared
            }
        }
        return false
    }

    /**
     * Stops the re-check; prepared is only marked when a result is still pending, so a stray pause
     * or stop changes nothing.
     */
    private fun notifyPageOpenSuccess() {
        Runtime.sessionsManager.stopReCheckPageOpen()
        if (pendingResultForActivity) {
            pendingStatePrepared = true
        }
    }

    internal val isRequesting: Boolean get() = mRequesting

    /**
     * Unlike beginCall, this does not check t.isValid() and does not call onSessionEmpty when
     * Runtime has no chain.
     */
    internal fun onAttach() {
        mAttached = true
        if (!mRequesting) {
            val chain = Runtime.beginCall()
            if (chain != null) {
                inCall(chain)
            }
        }
    }

    /**
     * mAttached is cleared first, so the beginCall reached from endCallDirectly starts no new
     * chain.
     */
    internal fun onDetach() {
        mAttached = false
        mRequesting = false
        if (savedChain != null) {
            endCallDirectly(savedChain ?: return, PermissionResult.ERROR)
        }
    }

    /**
     * Acts only when a pending page has also been confirmed as opened.
     */
    internal fun onResume() {
        when {
            !pendingResultForActivity -> {
                // no-op
            }
            pendingStatePrepared -> {
                performCheckPermissionCallback()
            }
        }
    }

    // flag 0x200 decides whether onPause or onStop counts as the page being opened
    internal fun onPause() {
        // == true means a missing chain does nothing; onStop's == false likewise needs a saved
        // chain with the bit clear.
        if (savedChain?.let { (it.flag and 0x200) != 0 } == true) {
            notifyPageOpenSuccess()
        }
    }

    internal fun onStop() {
        if (savedChain?.let { (it.flag and 0x200) != 0 } == false) {
            notifyPageOpenSuccess()
        }
    }

    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the settings request code is handled; nextCall is skipped when
        // performCheckPermissionCallback already continued the chain.
        if (requestCode == REQUEST_PERMISSION_FOR_START_SETTINGS) {
            if (performCheckPermissionCallback()) {
                nextCall()
            }
        }
    }

    internal fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // A running chain is evaluated with the full system arrays; otherwise, for the settings
        // code, the next chain is started.
        if (mRequesting || requestCode == REQUEST_PERMISSION_FOR_START_SETTINGS) {
            savedChain.takeIf { mRequesting }?.let {
                endCall(it, permissions, grantResults, requested = true)
            } ?: beginCall()
        }
    }

    /**
     * Hook for subclasses, called by beginCall when Runtime has no chain left.
     */
    internal open fun onSessionEmpty() {
        // no-op
    }

    override fun inCall(chain: Chain) {
        this.savedChain = chain
        request(chain)
    }

    override fun beginCall() {
        if (!mRequesting && mAttached && t.isValid()) {
            val chain = Runtime.beginCall()
            if (chain != null) {
                inCall(chain)
            } else {
                onSessionEmpty()
            }
        }
    }

    /**
     * Handles the choice on the permanently denied guide. Accepting arms the page-open re-check
     * before opening the settings page; if that throws, the pending state and re-check are undone
     * and the chain ends with ERROR. Declining ends it as PERMANENTLY_DENIED with userCancel, so
     * it is not retried.
     */
    private val permanentlyUIResponder: UIResponder = object : UIResponder {
        override fun responsePositive(chain: Chain) {
            try {
                markPendingTag(chain)
                Permissions.goPermissionPage(
                    t = t,
                    request = REQUEST_PERMISSION_FOR_START_SETTINGS,
                )
            } catch (ignored: Throwable) {
                pendingResultForActivity = false
                Runtime.sessionsManager.stopReCheckPageOpen()
                endCallDirectly(
                    chain = chain,
                    permissionResult = PermissionResult.ERROR,
                )
            }
        }

        override fun responseNegative(chain: Chain) {
            endCallDirectly(
                chain = chain,
                permissionResult = PermissionResult.PERMANENTLY_DENIED,
                userCancel = true,
            )
        }
    }

    companion object {
        /**
         * Request code for the settings page, matched in onActivityResult and
         * onRequestPermissionsResult.
         */
        private const val REQUEST_PERMISSION_FOR_START_SETTINGS = 10010
    }
}
