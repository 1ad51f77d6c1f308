package v3.arch.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * A holder for a plain Context, for ports that answer at once: pages start in a new task, and no
 * system permission request can be made from it.
 */
class ContextHolder(context: Context) : HolderTarget(context) {
    override fun startActivityForResult(intent: Intent, request: Int) {
        context!!.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun requestPermission(permissions: Array<out String>, request: Int) {
        throw UnsupportedOperationException("no permission request from a Context")
    }
}

/** Asks through a framework fragment ([HoldFragment]). */
class FragmentHolder(val fragment: android.app.Fragment) : HolderTarget(fragment.activity) {
    override fun startActivityForResult(intent: Intent, request: Int) {
        fragment.startActivityForResult(intent, request)
    }

    override fun requestPermission(permissions: Array<out String>, request: Int) {
        fragment.requestPermissions(permissions, request)
    }
}

/** Asks through an androidx fragment ([SupportHoldFragment]). */
class SupportFragmentHolder(val fragment: androidx.fragment.app.Fragment) : HolderTarget(fragment.activity) {
    override fun startActivityForResult(intent: Intent, request: Int) {
        fragment.startActivityForResult(intent, request)
    }

    override fun requestPermission(permissions: Array<out String>, request: Int) {
        fragment.requestPermissions(permissions, request)
    }
}

/** The delegate of [PermissionHolderActivity]: the activity closes once the queue is empty. */
internal class ActivityHolderDelegate(private val activity: Activity, t: HolderTarget) : HolderDelegate(t) {
    override fun onSessionEmpty() {
        activity.finish()
    }
}
