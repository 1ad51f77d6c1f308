/*
 * Static vibration entry points for a Unity player. Most methods start with CheckVibrator, which
 * looks up the Vibrator from UnityPlayer.currentActivity and caches it in sVibrator. Most effects
 * cancel any running vibration before starting, though Vibrate does not. HapticFeedback maps a
 * mode of 0, 1 or 2 to a short waveform through VibrateMode and falls back to the window decor
 * view's haptic feedback when that returns false.
 */
package com.unity3d.vibration;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class VibrateClient {

    /**
     * Timing-only waveforms used when amplitude control is missing. createWaveform reads them as
     * alternating off and on durations, so light waits 50 ms and then vibrates 50 ms; medium and
     * heavy vibrate for 100 and 120 ms.
     */
    private final static long[] PATTERN_LIGHT = {
            50, 50
    };

    private final static long[] PATTERN_MEDIUM = {
            50, 100
    };

    private final static long[] PATTERN_HEAVY = {
            50, 120
    };
    private final static int HapticModeLight = 0;

    private final static int HapticModeMedium = 1;

    private final static int HapticModeHeavy = 2;
    /**
     * Timings paired element by element with the amplitude arrays below: 0 ms at amplitude 1, then
     * 10 ms at 30, 40 or 70 for light, medium or heavy.
     */
    private final static long[] AmplitudePattern = {
            0, 10
    };
    private final static int[] amplitudesLight = {
            1, 30
    };
    private final static int[] amplitudesMedium = {
            1, 40
    };
    private final static int[] amplitudesHeavy = {
            1, 70
    };
    private final static String TAG = "VibrateClient";

    /**
     * Set only after a successful lookup, so failures are retried on the next call; once set, it
     * is kept even if the current activity changes.
     */
    private static Vibrator sVibrator;

    public VibrateClient() {
    }

    public static void Cancel() {
        if (sVibrator == null) {
            return;
        }

        sVibrator.cancel();
    }


    /**
     * Returns false only when there is no activity or decor view. An unknown mode or a missing
     * vibrator falls through to view haptic feedback, and true is returned without checking its
     * result.
     */
    public static boolean HapticFeedback(int mode) {
        Activity activity = UnityPlayer.currentActivity;

        if (activity == null) {
            Log.e(TAG, "PlayerActivity is null.");
            return false;
        }

        if (!VibrateMode(mode)) {
            final View v = activity.getWindow().getDecorView();

            if (v == null) {
                Log.e(TAG, "PlayerActivity decorView is null.");
                return false;
            }

            // The flags make the view ignore both its own haptic setting and the system-wide one.
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        return true;
    }

    /**
     * Unlike the other effects, this does not cancel a running vibration first and always uses the
     * default amplitude.
     */
    public static boolean Vibrate(long milliseconds) {
        if (!CheckVibrator()) {
            return false;
        }

        sVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));

        return true;
    }


    private static boolean VibrateMode(int mode) {
        if (!CheckVibrator()) {
            return false;
        }

        if (sVibrator.hasAmplitudeControl()) {
            switch (mode) {
                case HapticModeLight: {
                    return VibratePattern(AmplitudePattern, amplitudesLight, -1);
                }
                case HapticModeMedium: {
                    return VibratePattern(AmplitudePattern, amplitudesMedium, -1);
                }

                case HapticModeHeavy: {
                    return VibratePattern(AmplitudePattern, amplitudesHeavy, -1);
                }

                default:
                    return false;
            }
        } else {
            switch (mode) {
                case HapticModeLight: {
                    return VibratePattern(PATTERN_LIGHT, -1);
                }
                case HapticModeMedium: {
                    return VibratePattern(PATTERN_MEDIUM, -1);
                }

                case HapticModeHeavy: {
                    return VibratePattern(PATTERN_HEAVY, -1);
                }

                default:
                    return false;
            }
        }
    }

    public static boolean VibrateOneShot(long milliseconds, int amplitude) {
        if (!CheckVibrator()) {
            return false;
        }

        sVibrator.cancel();
        sVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));

        return true;
    }

    public static boolean VibratePattern(long[] pattern, int repeat) {
        if (!CheckVibrator()) {
            return false;
        }

        // -1 means play once, and values from 0 are the index to repeat from; anything lower is
        // rejected before the running vibration is cancelled.
        if (repeat < -1) {
            return false;
        }

        sVibrator.cancel();
        sVibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));

        return true;
    }

    public static boolean VibratePattern(long[] pattern, int[] amplitudes, int repeat) {
        if (!CheckVibrator()) {
            return false;
        }

        if (repeat < -1) {
            return false;
        }

        sVibrator.cancel();
        sVibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));

        return true;
    }

    public static boolean VibratePredefined(int effectId) {
        if (!CheckVibrator()) {
            return false;
        }

        sVibrator.cancel();

        // Below Android Q the current vibration is still cancelled, but nothing new plays and
        // false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VibrationEffect effect = VibrationEffect.createPredefined(effectId);
            sVibrator.vibrate(effect);
            return true;
        }

        return false;
    }

    public static boolean hasAmplitudeControl() {
        if (CheckVibrator()) {
            return sVibrator.hasAmplitudeControl();
        }

        return false;
    }


    private static boolean CheckVibrator() {
        if (sVibrator != null) {
            return true;
        }

        Activity activity = UnityPlayer.currentActivity;

        if (activity == null) {
            Log.e(TAG, "PlayerActivity is null.");
            return false;
        }

        Object obj = activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (obj == null) {
            Log.e(TAG, "The device does not have vibrator service.");
            return false;
        }

        Vibrator vibrator = (Vibrator) obj;

        if (!vibrator.hasVibrator()) {
            Log.e(TAG, "The device does not have a vibrator.");
            return false;
        }

        sVibrator = vibrator;
        return true;
    }
}
