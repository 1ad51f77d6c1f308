/*
 * Platform Fragment that forwards its lifecycle, activity-result and permission-result callbacks
 * to a HolderDelegate wrapping a FragmentHolder of itself. The delegate is built in
 * onAttach(Context), so the forwarding callbacks assume attach came first. beginCall pulls the
 * next Chain from Runtime and hands it to the delegate.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent

class HoldFragment : Fragment(), Holder {

    private lateinit var handler: HolderDelegate

    override fun beginCall() {
        // Skips when the delegate is not built yet or is already requesting, so Runtime.beginCall
        // is not consulted then.
        if (::handler.isInitialized && !handler.isRequesting) {
            Runtime.beginCall()?.let {
                inCall(it)
            }
        }
    }

    override fun inCall(chain: Chain) {
        handler.inCall(chain)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new delegate is made on each attach, replacing any from an earlier attach.
        handler = HolderDelegate(FragmentHolder(this))
        handler.onAttach()
    }

    override fun onDetach() {
        handler.onDetach()
        super.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        handler.onStop()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        handler.onResume()

    }

    override fun onPause() {
        // The delegate hears of pause, stop and detach before the platform Fragment does, and of
        // resume after it.
        handler.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
