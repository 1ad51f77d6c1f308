// Stand-in for the TradPlus interstitial (an ad service, not rebuilt here): loads an ad of its unit
// from TradPlusNetwork; the loaded ad is the TPCustomInterstitialAd that shows it.
package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.mgr.interstitial.TPCustomInterstitialAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

public class TPInterstitial {
    private final String unitId;
    private InterstitialAdListener listener;
    private TPCustomInterstitialAd loaded;
    private boolean destroyed;

    public TPInterstitial(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(InterstitialAdListener listener) {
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
                loaded = new TPCustomInterstitialAd(ad, () -> listener);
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
    public TPCustomInterstitialAd getCustomInterstitialAd() {
        return loaded;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
