/*
 * Counts attempts and shown rationales for one permission request, and from these counts, the
 * strategy and flag bits decides whether to show a rationale, stop retrying or continue after a
 * permanent denial.
 */
package v3.arch.permissions

data class Chain(
    val permissions: Array<String>,
    val rationaleArgs: Arguments? = null,
    val permanentlyDeniedArgs: Arguments? = null,
    val mMaxRetryCount: Int = 0,
    val mMaxRationaleCount: Int = 1,
    val flag: Int,
    private val rationStrategy: RationalUIStrategy,
) {
    private var hadPermanentlyDeniedTips = false

    internal var calls = 0
        private set
    private var mRationales = 0
    internal fun call() {
        calls++
    }

    internal fun isAccessRationale(): Boolean {
        return rationStrategy.shouldRational(this, calls, mRationales)
    }

    internal fun isMaxCalls(): Boolean {
        // With the default mMaxRetryCount of 0, this is true after the first call().
        return calls > mMaxRetryCount
    }

    internal fun permanentlyDeniedGuideNotAtAll() {
        hadPermanentlyDeniedTips = true
    }

    internal fun rationale() {
        mRationales += 1
    }

    /**
     * 永久拒绝是否跳过继续
     */
    internal fun shouldContinueWhenPermanentlyDenied(): Boolean {
        if (hadPermanentlyDeniedTips) {
            return false
        }
        // Bit 0x10 wins over 0x80, so flag 0x90 continues and flag 0x80 stops.
        if ((flag and 0x10) != 0) {
            return true
        }
        return (flag and 0x80) == 0
    }
}
