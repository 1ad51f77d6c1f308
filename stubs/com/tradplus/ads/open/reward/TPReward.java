// Stand-in for the TradPlus rewarded ad (an ad service, not rebuilt here): loads an ad of its unit
// from TradPlusNetwork; the loaded ad is the TPCustomRewardAd that shows it.
package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.mgr.reward.TPCustomRewardAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

public class TPReward {
    private final String unitId;
    private RewardAdListener listener;
    private TPCustomRewardAd loaded;
    private boolean destroyed;

    public TPReward(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
    }

    public void loadAd() {
        loaded = null;
        TradPlusNetwork.load(unitId, (ad, error) -> {
            if (destroyed) {
                return;
            }
            if (ad != null) {
                loaded = new TPCustomRewardAd(ad, () -> listener);
            }
            if (listener == null) {
                return;
            }
            if (ad != null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdFailed(error);
            }
        });
    }

    /** The loaded ad; null before a load fills. */
    public TPCustomRewardAd getCustomRewardAd() {
        return loaded;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
