/*
 * Static helpers for the Adx code: log lines go to L.d with an "AdxLog => " prefix, format numbers
 * map to labels, and the mock getters pass straight through to AdxMocker.
 */
package com.unity3d.ads.plugins.max.adx;

import androidx.annotation.Nullable;

import com.unity3d.ads.plugins.utils.L;

/**
 * Adx logging, format labels and the test mocks (read by AdxMocker).
 */
public final class AdxUtils {

    private AdxUtils() {
    }

    public static void log(String message) {
        L.d("AdxLog => " + message);
    }

    public static void logError(String message, @Nullable Throwable e) {
        // Appends the throwable's toString only when one is given; it logs at debug level, like
        // log.
        L.d("AdxLog => " + message + (e == null ? "" : ", " + e));
    }

    /**
     * 0 banner, 1 interstitial, 2 reward.
     */
    public static String getAdFormatLabel(int adFormat) {
        // For example, 1 gives "interstitial"; any value outside 0 to 2 gives "unknown".
        switch (adFormat) {
            case 0:
                return "banner";
            case 1:
                return "interstitial";
            case 2:
                return "reward";
            default:
                return "unknown";
        }
    }

    public static boolean getIsMockBiddingFail(String adId) {
        return AdxMocker.getIsMockBiddingFail(adId);
    }

    @Nullable
    public static Double getMockEcpm(String adId) {
        return AdxMocker.getMockEcpm(adId);
    }

    public static int getMockRetryTimes(String adId) {
        return AdxMocker.getMockRetryTimes(adId);
    }
}
