package com.unity3d.ads.plugins.ad;

/**
 * A loaded or bid ad with its eCPM, sent to Unity as {"ecpm":..}.
 */
public class RevenueAd extends MediationAd {
    public RevenueAd(double ecpm) {
        mExtraParams.put("ecpm", ecpm);
    }
}
