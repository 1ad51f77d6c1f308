/*
 * Holds the device-type codes and shared helpers used by the vendor objects: predicates over the
 * cached phone type, a system-property reader that runs getprop, a manufacturer#model lookup list,
 * the app details launcher and an intent availability check.
 */
package arch.talent.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import v3.arch.permissions.HolderTarget

/**
 * Fallback code when no vendor check matches.
 */
internal const val PHONE_TYPE_PROTOGENESIS = 0

internal const val PHONE_TYPE_MEI_ZU = 1

internal const val PHONE_TYPE_HUA_WEI = 2

internal const val PHONE_TYPE_OPPO = 3

internal const val PHONE_TYPE_QIKU = 4

internal const val PHONE_TYPE_XIAO_MI = 5

internal const val PHONE_TYPE_VIVO = 6

internal const val PHONE_TYPE_LS = 7

internal const val PHONE_TYPE_COOLPAD = 8

internal const val PHONE_TYPE_SAMSUNG = 9

internal const val PHONE_TYPE_SONY = 10

internal const val PHONE_TYPE_LG = 11

internal const val PHONE_TYPE_SMARTISAN = 12


internal fun isMeizuPhone(): Boolean {
    return phoneType == PHONE_TYPE_MEI_ZU
}

internal fun isOppoPhone(): Boolean {
    return phoneType == PHONE_TYPE_OPPO
}

internal fun isXiaoMiPhone(): Boolean {
    return phoneType == PHONE_TYPE_XIAO_MI
}

internal fun isSpecialApplyDevice(): Boolean {
    return DeviceInfo.isSpecialApplyDevice
}

/**
 * Resolved once, when DeviceInfo is first touched. Later reads return the cached value.
 */
internal val phoneType: Int
    get() = DeviceInfo.phoneType

internal val xMiUIVersion: Int
    get() = DeviceInfo.MiUIVersion

internal val hwEmuiVersion: String
    get() = DeviceInfo.HWEmuiVersion


/**
 * Uppercased with Locale.ENGLISH so vendor comparisons don't depend on the device locale; computed
 * once when the file's values initialize.
 */
internal val manufacturer = Build.MANUFACTURER.uppercase(Locale.ENGLISH)


/**
 * Returns the first output line of getprop, or null when the process can't be started or the read
 * fails; a close failure is ignored so the read value still returns.
 */
internal fun getSystemProperty(propName: String): String? {
    var line: String?
    var input: BufferedReader? = null
    try {
        val p = Runtime.getRuntime().exec("getprop $propName")
        input = BufferedReader(InputStreamReader(p.inputStream), 1024)
        line = input.readLine()
    } catch (ex: IOException) {
        return null
    } finally {
        try {
            input?.close()
        } catch (e: IOException) {
        }
    }
    return line
}


/**
 * Entries are uppercase manufacturer, '#', then model.
 */
private val sDefferDevices = listOf(
        "SONY#F8332",
        "..."
)


val isDefferDevices : Boolean
    get() {
        // Exact match: manufacturer SONY with model F8332 yields "SONY#F8332", which is listed.
        return sDefferDevices.contains("$manufacturer#${Build.MODEL}")
    }

internal fun goAppSettings(starter: HolderTarget, requestCode: Int) {
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            .setData(Uri.fromParts("package", starter.packageName, null))
    starter.startActivityForResult(intent, requestCode)
}

internal fun isIntentAvailable(intent: Intent?, context: Context): Boolean {
    if (intent == null) {
        return false
    }
    val packageManager = context.packageManager
    // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT; a null intent has
    // already returned false.
    val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    return list.size > 0
}
