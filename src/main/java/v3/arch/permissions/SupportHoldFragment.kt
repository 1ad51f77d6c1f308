/*
 * Headless support fragment that forwards its lifecycle, permission-result and activity-result
 * callbacks to a HolderDelegate created in onAttach. When asked to begin, it takes the next queued
 * chain from Runtime and hands it to that delegate.
 */
package v3.arch.permissions

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

class SupportHoldFragment : Fragment(), Holder {
    private lateinit var handler: HolderDelegate

    override fun beginCall() {
        // Before onAttach there is no delegate, so the call is ignored. While a request is in
        // progress, no new chain is taken, and queued sessions stay where they are.
        if (!::handler.isInitialized) return
        if (handler.isRequesting) return

        val chain = Runtime.beginCall()
        if (chain != null) {
            inCall(chain)
        }
    }

    override fun inCall(chain: Chain) {
        handler.inCall(chain)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new delegate is built on every attach, so delegate state does not carry across a
        // detach and re-attach.
        handler = HolderDelegate(SupportFragmentHolder(this))
        handler.onAttach()
    }

    override fun onDetach() {
        handler.onDetach()
        super.onDetach()
    }


    override fun onPause() {
        handler.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        handler.onResume()
    }

    override fun onStop() {
        super.onStop()
        handler.onStop()
    }

}
