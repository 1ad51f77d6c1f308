/*
 * Robolectric tests of the library's grant checks and of the behaviour it is configured to have
 * through makePorts, globalRationalStrategy and uiFactory, plus the default lookup in Arguments.
 * Each test sets grants and rationale flags on the shadow application and package manager, then
 * either reads the check results or records callbacks in a list and compares the list in order. In
 * the second test, a custom port grants a made-up permission with no system request. A custom
 * panel then refuses the rationale on behalf of the user.
 */
package v3.arch.permissions

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.SYSTEM_ALERT_WINDOW
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 26: the checks, and configuration through makePorts, uiFactory and globalRationalStrategy. */
@RunWith(RobolectricTestRunner::class)
class ChecksAndConfigurationTest {
    /**
     * The grant state set on this application's shadow is what every check and request in these
     * tests sees.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun checksFollowTheGrantsAndAGrantedRequestAnswersAtOnce() {
        val both = arrayOf(CAMERA, RECORD_AUDIO)
        // Both permissions start denied and only CAMERA has the rationale flag, yet the test
        // expects the rationale check on the pair to be true, so one flagged permission is enough.
        shadowOf(app).denyPermissions(*both)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        assertFalse(app.checkPermission(CAMERA))
        assertTrue(app.shouldAccessPermission(both))
        assertTrue(app.shouldRationale(both))

        shadowOf(app).grantPermissions(CAMERA)
        assertTrue(app.checkPermission(CAMERA))
        // With only CAMERA granted, the plural check is false because it needs every permission in
        // the array.
        assertFalse(app.checkPermissions(both))
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        assertTrue(app.checkPermissions(both))
        // flag 4: the real access, app op included
        assertTrue(app.checkPermissions(both, 4))
        assertFalse(app.shouldAccessPermission(both))

        val granted = mutableListOf<String>()
        // Everything is already granted, so the test expects onGranted to run before access
        // returns, with code 0 and all true. The next assertion expects that no holder activity
        // was started.
        app.access(both) { onGranted { code, permissions, all -> granted += "$code $permissions $all" } }
        assertEquals(listOf("0 ${both.toList()} true"), granted)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun portsAndPanelsConfiguredAfterTheFirstRequestAreUsed() {
        shadowOf(app).denyPermissions(CAMERA)
        // Before the ports are changed, the overlay permission reads as not granted.
        assertFalse(app.checkFeaturePermission(SYSTEM_ALERT_WINDOW))
        val events = mutableListOf<String>()
        makePorts {
            // Replaces the checker of the port named FloatWindowPortImp, so the same overlay check
            // now returns true.
            setPort("FloatWindowPortImp") { checker { _, _, _ -> true } }
            // A new port at priority 100 matches only the array holding kiosk.CAMERA. Its checker
            // reports not granted, so the request goes to its scheduler, which grants everything
            // asked.
            newPort {
                setPriority(100)
                matcher { _, permissions, _ -> permissions.contentEquals(arrayOf("kiosk.CAMERA")) }
                checker { _, _, _ -> false }
                scheduler { _, request, _ -> GrantedResult(request.toList()) }
            }
        }
        assertTrue(app.checkFeaturePermission(SYSTEM_ALERT_WINDOW))
        app.access("kiosk.CAMERA") {
            onGranted { _, permissions, _ -> events += "granted $permissions" }
            onFinished { events += "finished $it" }
        }
        assertEquals(listOf("granted [kiosk.CAMERA]", "finished GRANTED"), events)

        events.clear()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        // The strategy records the two counts it is given, 0 and 0 for this first rationale, and
        // returns true. The panel is then shown and answers negative at once, so the expected
        // result is DENIED.
        globalRationalStrategy { _, calls, rationales -> events += "strategy $calls $rationales"; true }
        uiFactory { rationalePanel { _, responder, chain -> events += "panel"; responder.responseNegative(chain) } }
        app.access(CAMERA) { onFinished { events += "finished $it" } }
        // The CAMERA request goes no further until the holder activity started for it is set up.
        Robolectric.buildActivity(PermissionHolderActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(listOf("strategy 0 0", "panel", "finished DENIED"), events)
    }

    @Test
    fun argumentsGiveTheDefaultForAMissingExtra() {
        assertEquals("none", Arguments().getStringExtra("key", "none"))
        // Inside apply, the test expects to store the pair through a to that Arguments supplies,
        // since the standard to would only build a Pair that is thrown away.
        val arguments = Arguments().apply { "key" to "set" }
        assertEquals("set", arguments.getStringExtra("key", "none"))
        assertEquals("none", arguments.getStringExtra("other", "none"))
    }
}
