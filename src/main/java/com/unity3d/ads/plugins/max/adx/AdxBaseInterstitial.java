/*
 * Interstitial variant of the full-screen base, identified by ad format 1 and using the
 * interstitial listener type.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;

import com.unity3d.ads.plugins.max.adx.callback.AdxInterstitialAdAdapterListener;

public abstract class AdxBaseInterstitial extends AdxBaseFullScreenAd<AdxInterstitialAdAdapterListener> {

    public AdxBaseInterstitial(Activity activity, String adUnitId, AdxSource adxSource) {
        super(activity, adUnitId, adxSource);
    }

    @Override
    public int getAdFormat() {
        return 1;
    }
}
