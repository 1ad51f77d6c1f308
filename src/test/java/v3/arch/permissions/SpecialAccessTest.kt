/*
 * Robolectric tests of special access that is given on system settings pages, not in a permission
 * dialog. Each entry in pages pairs a permission with the settings action the library is expected
 * to open, and with a lambda that sets the matching state on the Robolectric shadows. The first
 * test opens each page in turn, changes the state while the holder is stopped, returns a result
 * and expects the outcome to follow that state. The second test expects ERROR when an overlay page
 * is never seen opening. It then checks that a later runtime request still waits for the user's
 * answer across a stop and restart.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** Job 24: special access through the settings pages, checked again when the page closes. */
@RunWith(RobolectricTestRunner::class)
class SpecialAccessTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Sets the app-op mode for this app's uid and package, writing a refusal as MODE_ERRORED.
     */
    private fun appOp(op: String, allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(op, Process.myUid(), app.packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /**
     * allow(true) makes the shadows report the access as given, and allow(false) reports it as
     * refused.
     */
    private class Page(val permission: String, val action: String, val allow: (Boolean) -> Unit)

    private val pages = listOf(
        Page(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) {
            // Granting lists one of this app's components as a listener in the secure setting, and
            // refusing clears the setting.
            val listeners = if (it) "${app.packageName}/.Listener" else ""
            Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listeners)
        },
        Page(Manifest.permission.ACCESS_NOTIFICATION_POLICY, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS) {
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(it)
        },
        Page(Manifest.permission.WRITE_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
            appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, it)
        },
        Page(Manifest.permission.PACKAGE_USAGE_STATS, Settings.ACTION_USAGE_ACCESS_SETTINGS) {
            appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, it)
        },
        Page(Manifest.permission.LOCATION_HARDWARE, Settings.ACTION_LOCATION_SOURCE_SETTINGS) {
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, it)
        },
        Page(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, it)
        },
        Page(Manifest.permission.SYSTEM_ALERT_WINDOW, Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            ShadowSettings.setCanDrawOverlays(it)
        },
        Page(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION) {
            ShadowEnvironment.addExternalDir("sdcard")
            appOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, it)
        },
    )

    @Test
    fun eachSettingsPageOpensAndItsAccessIsCheckedOnReturn() {
        // Even indices grant and odd ones refuse, so both outcomes come up across the list. For
        // example, index 0, the notification listener, expects GRANTED, and index 1, notification
        // policy, expects DENIED.
        pages.forEachIndexed { index, page ->
            val results = mutableListOf<PermissionResult>()
            // The access starts refused, so the request needs the page.
            page.allow(false)
            app.access(arrayOf(page.permission)) { rationaleAuto(false); onFinished { results += it } }
            val holderIntent = shadowOf(app).nextStartedActivity
            val controller = Robolectric.buildActivity(PermissionHolderActivity::class.java, holderIntent).setup()
            val activity = controller.get()
            val opened = shadowOf(activity).nextStartedActivityForResult.intent
            // The permission is the assertion message, so a failure names the page.
            assertEquals(page.permission, page.action, opened.action)

            // The holder is stopped as the page covers it, then the state changes. The result code
            // is RESULT_OK in both cases, so the expected outcome can only come from checking the
            // state again.
            controller.pause().stop()
            val granted = index % 2 == 0
            page.allow(granted)
            shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null)

            val expected = if (granted) PermissionResult.GRANTED else PermissionResult.DENIED
            assertEquals(page.permission, listOf(expected), results)
            // The holder finishes after each answer, and the next loop takes the next started
            // intent for its own holder.
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun aPageThatNeverOpensLeavesTheNextSystemDialogToTheUser() {
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val controller = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        val activity = controller.get()
        val results = mutableListOf<PermissionResult>()
        activity.access(arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)) { rationaleAuto(false); onFinished { results += it } }
        // The test expects ERROR once five seconds of main-looper time pass without the overlay
        // page being seen opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("the page was never seen opening", listOf(PermissionResult.ERROR), results)

        activity.access(arrayOf(Manifest.permission.CAMERA)) { rationaleAuto(false); onFinished { results += it } }
        shadowOf(Looper.getMainLooper()).idle()
        // the user leaves the system dialog and comes back to it
        controller.pause().stop().restart().resume()
        // Leaving the system dialog and coming back is not taken as an answer.
        assertEquals("not answered yet", listOf(PermissionResult.ERROR), results)
        val holder = activity.fragmentManager.findFragmentByTag("FrameworkHoldFragment")
        // Only the delivered denial ends the request. The result is DENIED and not permanent,
        // because the rationale flag is true.
        holder.onRequestPermissionsResult(10010, arrayOf(Manifest.permission.CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals(listOf(PermissionResult.ERROR, PermissionResult.DENIED), results)
    }
}
