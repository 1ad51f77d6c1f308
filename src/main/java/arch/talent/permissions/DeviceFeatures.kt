package arch.talent.permissions

import v3.arch.permissions.HolderTarget

/**
 * A vendor's system: whether this device is one of it, its version, and its settings pages.
 */
internal interface DeviceFeatures {
    val version: String
    val isDevice: Boolean

    fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int)

    fun goOverLayerSettings(starter: HolderTarget, requestCode: Int)

    fun goPermissionSettings(starter: HolderTarget, requestCode: Int)

    fun goAutoStartSettings(starter: HolderTarget, requestCode: Int)

    fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int)
}
