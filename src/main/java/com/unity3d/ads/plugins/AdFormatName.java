package com.unity3d.ads.plugins;

public final class AdFormatName {

    private AdFormatName() {
    }

    /**
     * The name of an ad format code: 0 banner, 1 interstitial, 2 reward.
     */
    public static String getPlatformName(int adFormat) {
        switch (adFormat) {
            case 0:
                return "Banner";
            case 1:
                return "Interstitial";
            case 2:
                return "Reward";
            default:
                return "Unknown";
        }
    }
}
