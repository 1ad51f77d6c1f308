/*
 * Builds one UnityPlayerActivity host and calls each VibrateClient entry point in turn. Each call
 * is checked through the ShadowVibrator, which records the last duration, pattern, repeat index,
 * effect id and whether vibration is running or cancelled. Amplitude control is turned on partway
 * through, so the haptic mode is seen both ways.
 */
package com.unity3d.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrateClientTest {

    @Test
    public void gameVibratesThePhone() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ShadowVibrator vibrator = shadowOf((Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE));

        assertTrue(VibrateClient.Vibrate(300));
        // A plain vibrate passes the duration through unchanged.
        assertEquals(300, vibrator.getMilliseconds());

        assertTrue(VibrateClient.VibratePattern(new long[] {0, 100, 50, 200}, 1));
        assertArrayEquals(new long[] {0, 100, 50, 200}, vibrator.getPattern());
        // Repeat 1 loops from index 1 of the pattern; -1 would mean no repeat, and anything lower
        // is refused.
        assertEquals(1, vibrator.getRepeat());
        assertFalse("repeat below -1", VibrateClient.VibratePattern(new long[] {0, 100}, -2));

        assertTrue(VibrateClient.VibratePredefined(VibrationEffect.EFFECT_CLICK));
        assertEquals(VibrationEffect.EFFECT_CLICK, vibrator.getEffectId());

        // the haptic modes: on/off patterns without amplitude control, a short waveform with it
        assertTrue(VibrateClient.HapticFeedback(2));
        // Without amplitude control, mode 2 plays the on/off pattern {50, 120}.
        assertArrayEquals(new long[] {50, 120}, vibrator.getPattern());
        vibrator.setHasAmplitudeControl(true);
        assertTrue(VibrateClient.HapticFeedback(2));
        // With amplitude control, the same mode plays the short waveform, whose timings are {0,
        // 10}.
        assertArrayEquals(new long[] {0, 10}, vibrator.getPattern());
        // an unknown mode leaves the vibrator to the view's haptic feedback
        ShadowVibrator.reset();
        // Mode 7 still answers true but leaves the reset vibrator idle.
        assertTrue(VibrateClient.HapticFeedback(7));
        assertFalse(vibrator.isVibrating());

        // Cancel reaches the system vibrator, which the shadow records as cancelled.
        VibrateClient.Cancel();
        assertTrue(vibrator.isCancelled());
    }
}
