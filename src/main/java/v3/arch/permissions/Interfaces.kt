package v3.arch.permissions

import android.app.Activity

/** Answer of a rationale or permanently-denied panel. */
interface UIResponder {
    fun responsePositive(chain: Chain)

    fun responseNegative(chain: Chain)
}

/** Shows the rationale and the permanently-denied guide. */
interface UIFactory {
    fun onRationale(activity: Activity, responder: UIResponder, chain: Chain)

    fun onPermanentlyDenied(activity: Activity, responder: UIResponder, chain: Chain)
}

/** A screen that runs queued chains. */
interface Holder {
    fun beginCall()

    fun inCall(chain: Chain)
}

/** The queue of chains waiting for a holder. */
interface Calls {
    fun beginCall(): Chain?
}
