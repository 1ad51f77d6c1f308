/*
 * Drives InAppReview.show and records, in order, what reaches its callback once the main looper
 * has run. Success needs the Play Store package installed and a live UnityPlayerActivity. The
 * failure test walks three cases with their codes: 0 without a host activity, 2 without the Play
 * Store, and 1 when the launch comes on a finishing activity, after onReady has already been
 * called.
 */
package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewTest {

    private static List<String> show() {
        List<String> calls = new ArrayList<>();
        InAppReview.show(new InAppReview.Callback() {
            @Override public void onReady() { calls.add("ready"); }
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onFailure(int reason) { calls.add("failure " + reason); }
        });
        // Runs the work posted to the main looper so every callback has arrived before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void reviewFlowIsReadyThenShown() {
        installPlayStore();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(List.of("ready", "success"), show());
    }

    @Test
    public void failuresReachTheGameWithTheirCodes() {
        // Clearing the static current activity gives the no-host case; the activity set up next
        // becomes current again, which the finish() call below depends on.
        UnityPlayer.currentActivity = null;
        assertEquals("no host activity: request failure", List.of("failure 0"), show());

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("no Play Store", List.of("failure 2"), show());

        installPlayStore();
        UnityPlayer.currentActivity.finish();
        assertEquals("launch on a closing activity", List.of("ready", "failure 1"), show());
    }
}
