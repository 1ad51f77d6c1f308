/*
 * Wraps one LevelPlay banner view for a unit ID in the Adx banner base class. The constructor
 * builds a standard-size view, attaches a listener and pauses auto-refresh. The inner listener
 * stores the LevelPlayAdInfo on load and forwards each LevelPlay event to the matching Adx base
 * callback. That stored info is the single source for readiness, eCPM and the network and instance
 * names, all of which stay empty or zero until the first load succeeds.
 */
package com.unity3d.ads.plugins.max.adx.ironsource;

import android.app.Activity;
import android.view.View;

import com.unity3d.ads.plugins.max.adx.AdxBaseBanner;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

final class AdxIronSourceBanner extends AdxBaseBanner {

    LevelPlayBannerAdView bannerView;

    private LevelPlayAdInfo lpmAdInfo;

    public AdxIronSourceBanner(Activity activity, String unitId, AdxSource adxSource) {
        super(activity, unitId, adxSource);

        // Always the standard banner size; no other size is chosen here.
        var adSize = LevelPlayAdSize.BANNER;

        var bannerViewConfigBuilder = new LevelPlayBannerAdView.Config.Builder()
                .setAdSize(adSize);

        bannerView = new LevelPlayBannerAdView(activity, unitId, bannerViewConfigBuilder.build());
        bannerView.setBannerListener(new AdListener());
        // Auto-refresh is paused so the view loads only when performLoad asks it to, keeping loads
        // under the cache queue's control.
        bannerView.pauseAutoRefresh();
    }

    @Override
    public String getAdNetworkName() {
        // Null until a load has succeeded, because lpmAdInfo is set only in onAdLoaded.
        return lpmAdInfo == null ? null : lpmAdInfo.getAdNetwork();
    }

    @Override
    public String getAdNetworkPlacementName() {
        return lpmAdInfo == null ? null : lpmAdInfo.getInstanceId();
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    protected double getLoadedEcpm() {
        // LevelPlay revenue is per impression, so it is multiplied by 1000 for eCPM: a revenue of
        // 0.0025 gives an eCPM of 2.5. Before any load the result is 0.0.
        return lpmAdInfo == null ? 0.0 : (lpmAdInfo.getRevenue() * 1000);
    }

    @Override
    public boolean isReady() {
        // Readiness is simply "a load has succeeded at least once"; nothing in this class clears
        // lpmAdInfo.
        return lpmAdInfo != null;
    }

    @Override
    public void show() {
    }

    @Override
    protected void performDestroy() {
        // Destroys the LevelPlay view itself; the wrapper is not meant to load again afterwards.
        bannerView.destroy();
    }

    @Override
    protected void performLoad() {
        bannerView.loadAd();
    }

    private class AdListener implements LevelPlayBannerAdViewListener {
        @Override
        public void onAdClicked(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceBanner.this.onAdxAdClicked();
        }

        @Override
        public void onAdCollapsed(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceBanner.this.onAdxBannerCollapsed();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdInfo levelPlayAdInfo, LevelPlayAdError levelPlayAdError) {
            // LevelPlay's code and message are copied into an AdxError, so failures reach the base
            // class in one shape.
            AdxIronSourceBanner.this.onAdxAdShowFailed(new AdxError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage()));
        }

        @Override
        public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceBanner.this.onAdxAdImpression();
        }

        @Override
        public void onAdExpanded(LevelPlayAdInfo levelPlayAdInfo) {
            AdxIronSourceBanner.this.onAdxBannerExpanded();
        }

        @Override
        public void onAdLeftApplication(LevelPlayAdInfo levelPlayAdInfo) {
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
            AdxIronSourceBanner.this.onAdxAdLoadFailed(new AdxError(levelPlayAdError.getErrorCode(), levelPlayAdError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
            // The info is stored before notifying, so readiness and eCPM are already set when the
            // base class handles the load.
            lpmAdInfo = levelPlayAdInfo;
            AdxIronSourceBanner.this.onAdxAdLoaded();
        }
    }
}
