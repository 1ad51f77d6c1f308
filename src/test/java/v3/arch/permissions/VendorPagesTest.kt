/*
 * Robolectric test of vendor permissions on a device whose manufacturer is set to Xiaomi. For the
 * two start-up permissions, it checks that the holder opens the named vendor activity and that,
 * once the page returns, the request ends IGNORE. The association permission is expected to be
 * granted at once with no activity started. The test ends by calling Basic's auto-start page
 * directly, which opens the app details page.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.Application
import android.provider.Settings
import arch.talent.permissions.Basic
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Job 25: the vendor's auto-start, background start and association pages, on a Xiaomi phone. */
@RunWith(RobolectricTestRunner::class)
class VendorPagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun xiaomiOpensItsStartUpPagesAndNeedsNoAssociationPage() {
        // read once, on the first vendor check
        ShadowBuild.setManufacturer("Xiaomi")
        val pages = mapOf(
            "com.android.permission.cn.START_UP" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.android.permission.cn.ACTIVITY_BACKGROUND_START_UP" to "com.miui.permcenter.permissions.PermissionsEditorActivity",
        )
        for ((permission, page) in pages) {
            val results = mutableListOf<PermissionResult>()
            // Each permission gets a fresh result list, so every pass expects exactly one result.
            app.access(permission) { rationaleAuto(false); onFinished { results += it } }
            val holderIntent = shadowOf(app).nextStartedActivity
            val controller = Robolectric.buildActivity(PermissionHolderActivity::class.java, holderIntent).setup()
            val opened = shadowOf(controller.get()).nextStartedActivityForResult.intent
            assertEquals(page, opened.component!!.className)

            controller.pause().stop()
            // The page returns RESULT_OK after the holder stops, and IGNORE is still expected.
            shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_OK, null)
            // the page's answer cannot be read back
            assertEquals(permission, listOf(PermissionResult.IGNORE), results)
        }

        // Clears any started intents left over, so the null check below sees only what the
        // association request starts.
        shadowOf(app).clearNextStartedActivities()
        val granted = mutableListOf<Boolean>()
        app.access("com.android.permission.cn.ASSOCIATE_START_UP") { onGranted { _, _, all -> granted += all } }
        assertEquals(listOf(true), granted)
        assertNull(shadowOf(app).nextStartedActivity)

        // a vendor with no auto-start page of its own gets the app's details page
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        // Basic is called directly with the activity wrapped as a holder target, so the Xiaomi
        // manufacturer plays no part and the app details action is expected.
        Basic().goAutoStartSettings(ActivityTarget(activity).toHolderTarget(), 7)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
