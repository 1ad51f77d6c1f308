/*
 * Wraps one LevelPlay interstitial for a unit ID in the Adx interstitial base class. The inner
 * listener stores the latest LevelPlayAdInfo on load and whenever LevelPlay reports changed info,
 * and forwards load, display, click and close events to the base callbacks. eCPM and network names
 * come from that stored info. Readiness is instead asked of the LevelPlay ad object each time, so
 * it can turn false once the SDK no longer holds a showable ad.
 */
package com.unity3d.ads.plugins.max.adx.ironsource;

import android.app.Activity;

import com.unity3d.ads.plugins.max.adx.AdxBaseInterstitial;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

final class AdxIronSourceInterstitial extends AdxBaseInterstitial {

    private final LevelPlayInterstitialAd ad;
    private LevelPlayAdInfo lpmAdInfo;

    public AdxIronSourceInterstitial(Activity activity, String unitId, AdxSource adxSource) {
        super(activity, unitId, adxSource);
        // One LevelPlay interstitial object per wrapper; its listener is attached once here and
        // detached only in performDestroy.
        ad = new LevelPlayInterstitialAd(unitId);
        ad.setListener(new AdListener());
    }

    @Override
    public String getAdNetworkName() {
        return lpmAdInfo == null ? null : lpmAdInfo.getAdNetwork();
    }

    @Override
    public String getAdNetworkPlacementName() {
        return lpmAdInfo == null ? null : lpmAdInfo.getInstanceId();
    }

    @Override
    protected double getLoadedEcpm() {
        // Revenue is per impression, so it is scaled by 1000: 0.004 becomes an eCPM of 4.0; 0.0
        // before any load.
        return lpmAdInfo == null ? 0.0 : (lpmAdInfo.getRevenue() * 1000);
    }

    @Override
    public boolean isReady() {
        // Unlike the banner, readiness comes from the SDK, so a loaded ad that LevelPlay no longer
        // considers showable is reported as not ready and findAd destroys it.
        return ad.isAdReady();
    }

    @Override
    protected void performDestroy() {
        // Clearing the listener stops further LevelPlay events from reaching this wrapper.
        ad.setListener(null);
    }

    @Override
    protected void performLoad() {
        ad.loadAd();
    }

    @Override
    public void show(Activity activity) {
        // The base class's scene is passed as the placement name for this show.
        ad.showAd(activity, getScene());
    }

    private class AdListener implements LevelPlayInterstitialAdListener {
        @Override
        public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
            // Stored before notifying so eCPM and network names are valid when the base class
            // handles the load.
            lpmAdInfo = levelPlayAdInfo;
            AdxIronSourceInterstitial.this.onAdxAdLoaded();
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            AdxIronSourceInterstitial.this.onAdxAdLoadFailed(new AdxError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage()));
        }

        @Override
        public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceInterstitial.this.onAdxAdImpression();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceInterstitial.this.onAdxAdShowFailed(new AdxError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage()));
        }

        @Override
        public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceInterstitial.this.onAdxAdClicked();
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
            AdxUtils.log("IronSource: onAdInfoChanged => " + AdxIronSourceInterstitial.this);
            // Replacing the info keeps eCPM and the network names in step with the ad LevelPlay
            // now holds.
            lpmAdInfo = levelPlayAdInfo;
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
            // Closing is forwarded to the base class without clearing the stored info.
            AdxIronSourceInterstitial.this.onAdxAdClosed();
        }
    }
}
