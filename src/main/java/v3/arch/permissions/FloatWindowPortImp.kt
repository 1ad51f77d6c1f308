package v3.arch.permissions

import android.Manifest
import android.provider.Settings

/**
 * SYSTEM_ALERT_WINDOW (drawing over other apps), granted on the vendor's overlay page.
 */
internal class FloatWindowPortImp : FeaturePermissionPortImpl() {
    init {
        matcher { _, permissions, _ ->
            permissions.size == 1 && permissions[0] == Manifest.permission.SYSTEM_ALERT_WINDOW
        }
        checker { context, _, _ -> Settings.canDrawOverlays(context) }
        scheduler { t, _, _, rc -> Permissions.vendor.goOverLayerSettings(t, rc) }
    }
}
