/*
 * Wraps a LevelPlay rewarded ad so it works through the AdxBaseReward lifecycle. The constructor
 * creates the ad for the requested unit and attaches a listener. performLoad and show go straight
 * to the SDK. The listener turns each SDK callback into the matching onAdx* hook of the base
 * class. The latest LevelPlayAdInfo is kept in lpmAdInfo, which the network, placement and eCPM
 * getters read, so they return null or 0 until a load has succeeded.
 */
package com.unity3d.ads.plugins.max.adx.ironsource;

import android.app.Activity;

import com.unity3d.ads.plugins.max.adx.AdxBaseReward;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

final class AdxIronSourceReward extends AdxBaseReward {

    /**
     * Set by onAdLoaded and onAdInfoChanged; null until the first successful load.
     */
    private LevelPlayAdInfo lpmAdInfo;

    private final LevelPlayRewardedAd ad;

    public AdxIronSourceReward(Activity activity, String requestUnitId, AdxSource adxSource) {
        super(activity, requestUnitId, adxSource);
        // One SDK ad object per wrapper, tied to the unit id for its whole life; each performLoad
        // reloads this same object.
        ad = new LevelPlayRewardedAd(requestUnitId);
        ad.setListener(new AdListener());
    }

    @Override
    public String getAdNetworkName() {
        // Returns null, not an empty string, before any ad info has arrived.
        return lpmAdInfo == null ? null : lpmAdInfo.getAdNetwork();
    }

    @Override
    public String getAdNetworkPlacementName() {
        return lpmAdInfo == null ? null : lpmAdInfo.getInstanceId();
    }

    @Override
    protected double getLoadedEcpm() {
        if (lpmAdInfo != null) {
            // Treats revenue as a per-impression amount and scales it to per thousand; for
            // example, a revenue of 0.002 gives an eCPM of 2.0.
            return 1000 * lpmAdInfo.getRevenue();
        }
        return 0d;
    }

    @Override
    public boolean isReady() {
        return ad.isAdReady();
    }

    @Override
    protected void performDestroy() {
        // Detaching the listener stops late SDK callbacks from reaching the base-class hooks of a
        // destroyed wrapper.
        ad.setListener(null);
    }

    @Override
    protected void performLoad() {
        ad.loadAd();
    }

    @Override
    public void show(Activity activity) {
        // The scene chosen by the base class is passed as the SDK's second show argument; the
        // activity given here is used, not the one from construction.
        ad.showAd(activity, getScene());
    }

    private class AdListener implements LevelPlayRewardedAdListener {

        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo) {
            onAdxAdClicked();
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo) {
            onAdxAdClosed();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
            onAdxAdShowFailed(new AdxError(adError.getErrorCode(), adError.getErrorMessage()));
        }

        @Override
        public void onAdDisplayed(LevelPlayAdInfo adInfo) {
            onAdxAdImpression();
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
            AdxUtils.log("IronSource: onAdInfoChanged => " + AdxIronSourceReward.this);
            // Keeps the getters in step when the SDK updates the info after the load, without
            // firing any load event.
            lpmAdInfo = adInfo;
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError adError) {
            onAdxAdLoadFailed(new AdxError(adError.getErrorCode(), adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo) {
            // Stored before notifying the base class, so code reached from onAdxAdLoaded that
            // reads getLoadedEcpm or the network getters already sees this ad.
            lpmAdInfo = adInfo;
            onAdxAdLoaded();
        }

        @Override
        public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
            onAdxAdReward();
        }
    }
}
