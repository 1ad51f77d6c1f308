/*
 * Tests the referrer helpers after a UnityPlayerActivity is set up: Manager.getReferrer reports
 * the value in InstallReferrerClient.REFERRER_PROPERTY and ContextUtil keeps it; the conversion
 * helper builds a query path and user agent; FirebaseUserRecognizer returns the package's first
 * install time.
 */
package com.game.util.firebase.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    static final String REFERRER = "utm_source=google-play&utm_medium=organic";

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
    }

    /** Asks for the referrer as the game does; the answers come on their own threads. */
    static BlockingQueue<String> getReferrer() {
        // Answers come on other threads, so callers wait with poll and a time limit; null from
        // poll means none came.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        Manager.getReferrer(new CallBack() {
            @Override public void onSuccess(String referrer) { answers.add("success " + referrer); }
            @Override public void onError(String message) { answers.add("error " + message); }
        });
        // Runs main-looper work; answers may still come later, hence the poll.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void referrerReachesTheGameAndIsStored() throws Exception {
        System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, REFERRER);
        assertEquals("success " + REFERRER, getReferrer().poll(5, TimeUnit.SECONDS));
        assertEquals(REFERRER, ContextUtil.getReferrer());
    }

    @Test
    public void conversionPathUserAgentAndFirstTouch() throws Exception {
        BlockingQueue<String> path = new LinkedBlockingQueue<>();
        // getPath runs on its own thread and the test waits up to 10 s for its result.
        new Thread(() -> path.add(ConversionTrackingAndRemarketingHelper.getPath())).start();
        // no Play services here: the ad id can't be read, so tracking counts as limited
        assertEquals("?rdid=00000000-0000-0000-0000-000000000000&id_type=advertisingid&lat=1"
                + "&app_version=1.9.0&sdk_version=1.9.0&os_version=15&gclid_only_request=1",
                path.poll(10, TimeUnit.SECONDS));

        // The user agent doubles as the failure message, so a mismatch shows it.
        assertTrue(ConversionTrackingAndRemarketingHelper.getUserAgent(), ConversionTrackingAndRemarketingHelper.getUserAgent()
                .startsWith("ball.sort.color.puz.game.puzzle/7.10.1 (Android 15; "));

        Application app = RuntimeEnvironment.getApplication();
        // The first touch timestamp comes back as exactly the install time set here, in
        // milliseconds.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1700000000000L;
        assertEquals(1700000000000L, FirebaseUserRecognizer.listenUserFirstTouchTimestamp());
    }
}
