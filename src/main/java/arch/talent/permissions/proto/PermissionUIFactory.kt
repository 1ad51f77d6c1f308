package arch.talent.permissions.proto

import android.app.Activity
import v3.arch.permissions.Chain
import v3.arch.permissions.UIResponder

/** Java-style panels for the rationale and the settings guide (see `UIProfile.uiFactory`). */
interface PermissionUIFactory {
    fun createShowRationPanel(activity: Activity, responder: UIResponder, chain: Chain)

    fun createShowSettingsGuidePanel(activity: Activity, responder: UIResponder, chain: Chain)
}
