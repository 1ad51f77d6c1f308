/*
 * Hosts permission requests in an activity that hands every lifecycle and result callback to an
 * ActivityHolderDelegate. The delegate is created in onCreate, which also tells the sessions
 * manager an activity exists. Each new intent repeats that notice and pulls the next queued call
 * from Runtime.
 */
package v3.arch.permissions

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class PermissionHolderActivity : AppCompatActivity(), Holder {

    private lateinit var handler: HolderDelegate

    override fun beginCall() {
        // Does nothing before onCreate has assigned the delegate or while a request is already
        // running, so calls never overlap.
        if (::handler.isInitialized && !handler.isRequesting) {
            val call = Runtime.beginCall()
            if (call != null) {
                inCall(call)
            }
        }
    }

    override fun inCall(chain: Chain) {
        handler.inCall(chain)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns off the enter animation before the activity draws.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState).also {
            Runtime.sessionsManager.notifyActivityCreated()
            handler = ActivityHolderDelegate(this, ActivityHolder(this)).apply {
                onAttach()
            }
        }
    }

    override fun onDestroy() {
        handler.onDetach()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Runtime.sessionsManager.notifyActivityCreated()
        beginCall()
    }

    override fun onPause() {
        handler.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to the activity after it was stopped is passed to the delegate as a resume.
        handler.onResume()
    }

    override fun onStop() {
        super.onStop()
        handler.onStop()
    }

}
