/*
 * Collects the settings for one runtime permission request through chained setters: result and
 * rationale callbacks, a bit set of behaviour flags, retry and rationale limits, dialog arguments
 * and a rationale strategy. Nothing happens until request(), which checks the permission list, the
 * target and the calling thread. It then asks Runtime.client for a port and whether a request is
 * needed at all. If none is needed, the granted path runs at once; otherwise the settings are
 * packed into a Chain and a Session and handed to Runtime.schedule.
 */
package v3.arch.permissions

import android.content.Context
import android.os.Bundle
import android.os.Looper
import arch.talent.permissions.PermissionCallbacks
import arch.talent.permissions.PermissionsDog
import arch.talent.permissions.RationaleCallbacks

class SessionBuilder internal constructor(private val target: ClientTarget, val permissions: Array<String>) {
    /**
     * When no request is needed, this is invoked with 0, every requested permission and true,
     * unless block is set.
     */
    var grantedCall: ((Int, List<String>, Boolean) -> Unit)? = null
    var deniedCall: ((Int, List<String>, List<String>) -> Unit)? = null
    var finishCall: ((PermissionResult) -> Unit)? = null

    var allowRationaleCall: ((Chain) -> Unit)? = null
    var refuseRationaleCall: ((Chain) -> Unit)? = null
    /**
     * Bits used here: 2 allow below API 23, 8 tolerate an invalid target, 0x10 notice on permanent
     * denial, 0x20 automatic rationale, 0x80 close permanent-denial tips.
     */
    private var mFlag: Int = 0
    private var maxRetryCount: Int = 0
    private var maxRationaleCount: Int = 1
    private var rationaleArgs: Arguments? = null
    private var permanentlyDeniedArgs: Arguments? = null
    private var rationaleStrategy: RationalUIStrategy
    /**
     * When set, this runs instead of grantedCall if request() finds no request is needed.
     */
    var block: (() -> Unit)? = null

    init {
        // notice on permanently denied (0x10) and automatic rationale (0x20) by default
        mFlag = 48
        rationaleStrategy = Runtime.defaultProfiles.rationaleUIStrategy
    }

    /**
     * Wraps the Context in a ContextTarget; validity and the context used by request() come from
     * that target.
     */
    constructor(context: Context, permissions: Array<String>) : this(ContextTarget(context), permissions)

    fun flags() = mFlag

    @Deprecated(message = "kotlin first")
    fun callback(calls: PermissionCallbacks): SessionBuilder {
        this.grantedCall = calls::onPermissionGranted
        this.deniedCall = calls::onPermissionDenied
        // Adapts the Java callback by passing it only the data of the PermissionResult.
        this.finishCall = { calls.onFinishPermissionRequest(it.data) }
        return this
    }

    @Deprecated(message = "kotlin first")
    fun rationCallbacks(calls: RationaleCallbacks): SessionBuilder {
        this.allowRationaleCall = calls::onRationaleAccepted
        this.refuseRationaleCall = calls::onRationaleDenied
        return this
    }

    fun onGranted(block: (Int, List<String>, Boolean) -> Unit): SessionBuilder {
        grantedCall = block
        return this
    }

    fun onDenied(block: (Int, List<String>, List<String>) -> Unit): SessionBuilder {
        deniedCall = block
        return this
    }

    fun onFinished(block: (PermissionResult) -> Unit): SessionBuilder {
        finishCall = block
        return this
    }

    fun onRationaleAccepted(block: (Chain) -> Unit): SessionBuilder {
        allowRationaleCall = block
        return this
    }

    fun onRationaleRefused(block: (Chain) -> Unit): SessionBuilder {
        refuseRationaleCall = block
        return this
    }

    fun rationaleAuto(auto: Boolean): SessionBuilder {
        // Only bit 0x20 changes; other bits are kept.
        mFlag = if (auto) {
            mFlag or 0x20
        } else mFlag and 0x20.inv()
        return this
    }

    @Deprecated(message = "")
    fun ignoreExceptions(): SessionBuilder {
        mFlag = mFlag or 8
        return this
    }

    fun closePermanentlyDeniedTips(): SessionBuilder {
        mFlag = mFlag or 0x80
        return this
    }

    fun noticeOnDeniedPermanently(force: Boolean): SessionBuilder {
        mFlag = if (force) mFlag or 0x10 else {
            mFlag and 0x10.inv()
        }
        return this
    }

    /**
     * Unlike the other setters this returns Unit, so it cannot sit in the middle of a chain.
     */
    fun accessBelowApi23(access: Boolean) {
        mFlag = if (access) mFlag or 2 else {
            mFlag and 2.inv()
        }
    }

    fun permanentlyDeniedArguments(block: Arguments.() -> Unit): SessionBuilder {
        val mutable = Arguments()
        block(mutable)
        permanentlyDeniedArgs = mutable
        return this
    }

    fun rationalArguments(block: Arguments.() -> Unit): SessionBuilder {
        val mutable = Arguments()
        block(mutable)
        rationaleArgs = mutable
        return this
    }

    @Deprecated(message = "Kotlin first")
    fun rationaleBundle(bundle: Bundle): SessionBuilder {
        rationaleArgs = PermissionsDog.toArguments(bundle)
        return this
    }

    @Deprecated(message = "Kotlin first")
    @JvmOverloads
    fun rationaleBundle(title: String? = null, positive: String? = null, negative: String? = null, rationale: String? = null, theme: Int = 0): SessionBuilder {
        // Reuses any existing Arguments but overwrites all five fields, so an omitted parameter
        // resets a field set earlier to its default, e.g. title back to null.
        val mutable = rationaleArgs ?: Arguments()
        mutable.title = title
        mutable.description = rationale
        mutable.positive = positive
        mutable.negative = negative
        mutable.theme = theme
        rationaleArgs = mutable
        return this
    }

    @Deprecated(message = "Kotlin first")
    fun appSettingsBundle(bundle: Bundle): SessionBuilder {
        permanentlyDeniedArgs = PermissionsDog.toArguments(bundle)
        return this
    }

    @Deprecated(message = "Kotlin first")
    fun appSettingsBundle(title: String? = null, positive: String? = null, negative: String? = null, rationale: String? = null, theme: Int = 0): SessionBuilder {
        // Same overwrite rule as rationaleBundle: each field not passed returns to null or 0.
        val mutable = permanentlyDeniedArgs ?: Arguments()
        mutable.title = title
        mutable.description = rationale
        mutable.positive = positive
        mutable.negative = negative
        mutable.theme = theme
        permanentlyDeniedArgs = mutable
        return this
    }

    @Deprecated(message = "Old")
    fun runOnGrantedBeforeRequest(block: Runnable): SessionBuilder {
        this.block = block::run
        return this
    }

    fun runOnGrantedAlready(block: () -> Unit): SessionBuilder {
        this.block = block
        return this
    }

    fun rationaleArguments(arguments: Arguments): SessionBuilder {
        rationaleArgs = arguments
        return this
    }

    fun permanentlyDeniedArguments(arguments: Arguments): SessionBuilder {
        permanentlyDeniedArgs = arguments
        return this
    }

    fun rationalStrategy(strategy: RationalUIStrategy): SessionBuilder {
        rationaleStrategy = strategy
        return this
    }

    fun rationalStrategy(strategy: (Chain, calls: Int, rationales: Int) -> Boolean): SessionBuilder {
        // Wraps the lambda in the RationalUIStrategy interface, passing the three arguments
        // through unchanged.
        rationaleStrategy = RationalUIStrategy { chain, calls, rationales -> strategy(chain, calls, rationales) }
        return this
    }

    @Deprecated(message = "old", replaceWith = ReplaceWith("tag(flag)"))
    fun addFlags(flag: Int) = tag(flag)

    fun tag(flag: Int): SessionBuilder {
        // Bits 0x1, 0x4, 0x100 and 0x200 are masked out, so e.g. tag(0x385) adds only 0x80;
        // existing bits stay.
        mFlag = mFlag or flag.and(0x305.inv())
        return this
    }

    fun setFlags(flag: Int): SessionBuilder {
        // Replaces every flag, including the 0x30 defaults: setFlags(0x31) leaves 0x30,
        // setFlags(0x80) turns off automatic rationale and the permanent-denial notice.
        mFlag = flag.and(0x305.inv())
        return this
    }

    fun retry(count: Int): SessionBuilder {
        maxRetryCount = count
        return this
    }

    @Deprecated(message = "Old")
    fun maxRetryCount(count: Int): SessionBuilder {
        maxRetryCount = count
        return this
    }

    fun maxRationCount(count: Int): SessionBuilder {
        maxRationaleCount = count
        return this
    }

    @Deprecated(message = "do nothing", replaceWith = ReplaceWith("kotlin tag()"))
    fun accurateCompatEnable(enable: Boolean): SessionBuilder {
        return this
    }

    fun tips(count: Int) = maxRationCount(count)

    @Deprecated(message = "Old", replaceWith = ReplaceWith("rationaleAuto(auto)"))
    fun showRationAutomic(auto: Boolean) = rationaleAuto(auto)

    /**
     * Returns this same builder; no copy is made.
     */
    fun build(): SessionBuilder = this

    fun request(block: SessionBuilder.() -> Unit) {
        // The configuration lambda runs on this builder first, so its settings are in place before
        // request() reads them.
        block(this)
        request()
    }

    fun request() {
        // Checked first, so an empty array throws even when the target is invalid.
        if (permissions.isEmpty()) throw IllegalArgumentException("request permissions can not be empty")
        var valid = target.isValid()
        // An invalid target throws unless flag 8 is set; with it, request() returns quietly and no
        // callback runs.
        if (!valid && (mFlag and 8) == 0) {
            throw IllegalArgumentException("can not request permission when context is finish or destroyed")
        }
        if (valid.not()) return
        val context = target.context

        // Compares loopers to detect the main thread; any other thread throws.
        val mainThread = Looper.getMainLooper() == Looper.myLooper()
        if (mainThread.not()) throw IllegalArgumentException("must request permission on Main Thread")

        // The port is chosen from the context, permissions and current flags, and is then asked
        // for the mark below.
        val port = Runtime.client.forMatchPort(context, permissions, mFlag)
        // When the client reports no request is needed, no Chain or Session is built.
        if (Runtime.client.shouldAccessPermission(context, port, permissions, mFlag).not()) {
            runOnGrantedBeforeRequest()
            return
        }

        val mark = port.mark(target, permissions, mFlag)
        // The Chain takes the builder's current values; reassigning a builder field afterwards
        // does not change this chain.
        val chain = Chain(permissions, rationaleArgs, permanentlyDeniedArgs, maxRetryCount, maxRationaleCount, mark, rationaleStrategy)
        val session = Session(port, target, chain, grantedCall, deniedCall, finishCall, allowRationaleCall, refuseRationaleCall, block)
        Runtime.schedule(target, session)
    }

    private fun runOnGrantedBeforeRequest() {
        // block takes precedence, and the early return keeps grantedCall from also running; with
        // neither set, nothing is called.
        block?.let {
            it()
            return@runOnGrantedBeforeRequest
        }
        grantedCall?.invoke(0, permissions.asList(), true)
    }
}
