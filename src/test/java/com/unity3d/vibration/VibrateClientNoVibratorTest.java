/*
 * Calls VibrateClient first before any UnityPlayerActivity exists, then with a host whose shadow
 * vibrator reports no hardware, and expects false from every entry point, including the amplitude
 * check.
 */
package com.unity3d.vibration;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Its own class: VibrateClient keeps the vibrator that it found for the life of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class VibrateClientNoVibratorTest {

    @Test
    public void withoutAVibratorEveryCallAnswersFalse() {
        assertFalse("no host activity yet", VibrateClient.Vibrate(100));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The shadow is told there is no vibrator before the first call that has a host to look it
        // up from.
        shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);

        assertFalse(VibrateClient.Vibrate(100));
        // A different entry point, called later, still gets false.
        assertFalse("and still on the second call", VibrateClient.VibrateOneShot(100, 80));
        assertFalse(VibrateClient.hasAmplitudeControl());
    }
}
