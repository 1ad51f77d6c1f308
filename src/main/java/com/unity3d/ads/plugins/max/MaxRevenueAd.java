package com.unity3d.ads.plugins.max;

import com.applovin.mediation.MaxAd;
import com.unity3d.ads.plugins.ad.RevenueAd;

/**
 * A loaded MAX ad as Unity receives it: its eCPM (TradPlus ads from the custom network carry
 * theirs in the creative id).
 */
class MaxRevenueAd extends RevenueAd {
    MaxRevenueAd(MaxAd ad) {
        super(ApplovinCfg.getEcpm(ad));
    }
}
