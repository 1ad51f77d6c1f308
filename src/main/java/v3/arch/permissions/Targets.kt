package v3.arch.permissions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

/** Base of the request targets ([ClientTarget]) and the holders that ask ([HolderTarget]). */
abstract class Target

/** A request from a plain Activity: asked through a [HoldFragment]. */
class ActivityTarget(val activity: Activity) : ClientTarget(activity)

/** A request from a FragmentActivity: asked through a [SupportHoldFragment]. */
class FragmentActivityTarget(val activity: FragmentActivity) : ClientTarget(activity)

/** A request from any other Context: asked through a [PermissionHolderActivity]. */
class ContextTarget(context: Context) : ClientTarget(context)
