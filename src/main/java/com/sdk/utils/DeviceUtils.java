/*
 * Reads screen metrics from the context's resources and checks whether the device is interactive.
 */
package com.sdk.utils;

import android.content.Context;
import android.os.PowerManager;

public class DeviceUtils {
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Rounds to the nearest pixel: 10 dips at density 2.625 give 26.25 + 0.5, which truncates
        // to 26.
        return (int) (dips * getScreenDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With no PowerManager the screen is treated as on.
        return pm == null || pm.isInteractive();
    }
}
