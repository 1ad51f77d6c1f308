package v3.arch.permissions

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * The [SessionsManager]'s timers: 1 drops a cached fragment manager, 2 ends a session whose holder
 * activity never came, 3 and 4 run a deferred check.
 */
internal class UiHandler(private val manager: SessionsManager, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> manager.removeFragmentManager(msg.obj)
            2 -> manager.outCall((msg.obj as Session).chain, PermissionResult.ERROR)
            3, 4 -> (msg.obj as Runnable).run()
        }
    }
}
