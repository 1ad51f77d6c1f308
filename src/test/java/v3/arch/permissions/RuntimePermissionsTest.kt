/*
 * Robolectric tests that drive runtime permission requests from a plain Context, a
 * FragmentActivity and a framework-fragment activity. The tests play the user by clicking the
 * dialogs and by passing answers to onRequestPermissionsResult by hand. Every request registers
 * the same callbacks through record, which appends one line per callback to events. Each test
 * therefore ends by comparing the exact order of rationale, granted, denied and finished events.
 * deny sets both the grant and the rationale flag, and these decide whether a rationale dialog, a
 * plain denial or a permanent denial follows.
 */
package v3.arch.permissions

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.AlertDialog as FrameworkAlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 23: runtime permissions through the three holder screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class RuntimePermissionsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    /**
     * Appends one line per callback, with permissions shortened by short. The code is the attempt
     * number, which the retry tests expect to start at 0 and rise by one per attempt.
     */
    private fun SessionBuilder.record() {
        onRationaleAccepted { events += "rationale accepted" }
        onRationaleRefused { events += "rationale refused" }
        onGranted { code, granted, all -> events += "granted $code ${granted.map(::short)} $all" }
        onDenied { code, denied, forever -> events += "denied $code ${denied.map(::short)} ${forever.map(::short)}" }
        onFinished { events += "finished $it" }
    }

    /**
     * For example, android.permission.CAMERA gives CAMERA.
     */
    private fun short(permission: String) = permission.substringAfterLast('.')

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The rationale flag is what shouldShowRequestPermissionRationale will return. A denied
     * permission set up with false is what the tests expect to be treated as permanently denied.
     */
    private fun deny(permission: String, rationale: Boolean) {
        shadowOf(app).denyPermissions(permission)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
    }

    /** The request from a plain Context: the holder activity that the library starts. */
    private fun holderActivity(): PermissionHolderActivity {
        // Fails at once if the started activity is not the holder, then creates and resumes the
        // holder so that it carries out the request.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionHolderActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PermissionHolderActivity::class.java, intent).setup().get()
    }

    /**
     * The latest dialog may be an AppCompat or a framework AlertDialog, depending on the holder
     * that showed it. Any other kind is not clicked. Idling afterwards runs whatever the click
     * posted.
     */
    private fun clickDialog(which: Int) {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(which).performClick()
            is FrameworkAlertDialog -> dialog.getButton(which).performClick()
        }
        idle()
    }

    @Test
    fun contextRequestShowsRationaleThenAsksInTheHolderActivity() {
        deny(CAMERA, rationale = true)
        app.access(arrayOf(CAMERA)) { record() }
        val activity = holderActivity()

        // Accepting the rationale is what makes the holder send the system request read next.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // The shadow is granted first, so the grant state agrees with the answer that is then
        // delivered with the holder's own request code.
        shadowOf(app).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))

        assertEquals(listOf("rationale accepted", "granted 0 [CAMERA] true", "finished GRANTED"), events)
        // After the final answer, the holder activity finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fragmentActivityRequestGuidesAPermanentDenialToTheSettingsPageAndChecksAgain() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // AppCompat's AlertDialog needs an AppCompat theme on the activity that shows it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        deny(RECORD_AUDIO, rationale = false)
        activity.access(arrayOf(RECORD_AUDIO)) { record() }
        // Runs any posted part of the request before the test reads the permission that the
        // activity asked for.
        idle()

        val request = shadowOf(activity).lastRequestedPermission
        // A denial with the rationale flag false is permanent, so a settings dialog follows, and
        // its positive button opens the app details page for a result.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.action)
        // The activity is stopped as if covered by the settings page, and the grant happens there.
        // The result comes back RESULT_CANCELED, yet GRANTED is expected, so the outcome comes
        // from checking the grant again and not from the result code.
        controller.pause().stop()
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null)

        assertEquals(listOf("granted 0 [RECORD_AUDIO] true", "finished GRANTED"), events)
    }

    @Test
    fun activityRequestRetriesADenialAndShowsTheRationaleOnlyOnce() {
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        deny(CAMERA, rationale = true)
        // The holder is a fragment in this activity's framework fragment manager, found below by
        // its tag.
        activity.access(arrayOf(CAMERA)) { record(); retry(1) }
        idle()

        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val holder = activity.fragmentManager.findFragmentByTag("FrameworkHoldFragment")
        // The first answer denies. With retry(1) the request is made again without a second
        // rationale, and the second answer, given after the grant, produces code 1.
        holder.onRequestPermissionsResult(10010, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        shadowOf(app).grantPermissions(CAMERA)
        holder.onRequestPermissionsResult(10010, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))

        // Only the first attempt showed a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(
            listOf("rationale accepted", "denied 0 [CAMERA] []", "granted 1 [CAMERA] true", "finished GRANTED"),
            events
        )
    }

    @Test
    fun resultsAreGroupedIntoGrantedDeniedAndPermanentlyDenied() {
        // RECORD_AUDIO can still show a rationale, READ_CONTACTS cannot, and CAMERA is denied with
        // no flag set.
        deny(RECORD_AUDIO, rationale = true)
        deny(READ_CONTACTS, rationale = false)
        shadowOf(app).denyPermissions(CAMERA)
        val permissions = arrayOf(CAMERA, RECORD_AUDIO, READ_CONTACTS)
        app.access(permissions) {
            record()
            // With these options, no rationale or settings step is expected, so the system answer
            // can be given directly.
            rationaleAuto(false)
            noticeOnDeniedPermanently(false)
            closePermanentlyDeniedTips()
        }
        val activity = holderActivity()

        shadowOf(app).grantPermissions(CAMERA)
        val answers = intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED)
        // CAMERA is granted and the other two are denied. RECORD_AUDIO goes in the denied list and
        // READ_CONTACTS in the permanent list only. all is false because not every permission was
        // granted, and the permanent denial decides the final result.
        activity.onRequestPermissionsResult(10010, permissions, answers)

        assertEquals(
            listOf("granted 0 [CAMERA] false", "denied 0 [RECORD_AUDIO] [READ_CONTACTS]", "finished PERMANENTLY_DENIED"),
            events
        )
    }

    @Test
    fun refusingTheRationaleEndsTheRequestWithoutRetry() {
        deny(CAMERA, rationale = true)
        app.access(arrayOf(CAMERA)) { record(); retry(2) }
        val activity = holderActivity()

        // Refusing ends the request at once even with retry(2). A denied event with no permanent
        // denials is still sent, and no system request is made.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)

        assertEquals(listOf("rationale refused", "denied 0 [CAMERA] []", "finished DENIED"), events)
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun theRationaleIsShownUpToTheMaximumCountAcrossRetries() {
        deny(CAMERA, rationale = true)
        // retry(2) allows three attempts in all, and maxRationCount(2) allows the rationale to be
        // shown on the first two only.
        app.access(arrayOf(CAMERA)) { record(); retry(2); maxRationCount(2) }
        val activity = holderActivity()

        repeat(3) { attempt ->
            if (attempt < 2) clickDialog(DialogInterface.BUTTON_POSITIVE)
            activity.onRequestPermissionsResult(10010, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        }

        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertEquals(
            listOf(
                "rationale accepted", "denied 0 [CAMERA] []",
                "rationale accepted", "denied 1 [CAMERA] []",
                "denied 2 [CAMERA] []", "finished DENIED"
            ),
            events
        )
    }
}
