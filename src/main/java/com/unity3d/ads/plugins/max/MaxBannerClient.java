package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.banner.BaseSingleBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.max.adx.AdxBridge;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and manages MAX banner views for each ad unit. Views live in a static map shared by every
 * instance, so a later load for the same unit reuses the existing view. loadBannerImpl first picks
 * a format from the requested size and creates the view once. It then hands the view to the caller
 * and applies any per-unit extra parameters. Finally it either loads the view directly or first
 * runs an APS bid, passing the bid result into the load. The listener forwards MAX events to
 * mUnityHandler, and show/hide toggles auto refresh. Destroying a unit removes its view from the
 * map before destroying it.
 */
public class MaxBannerClient extends BaseSingleBannerClient {
    /**
     * Keyed by ad unit and shared across all instances, so each unit has at most one view;
     * getBannerView reads from this map.
     */
    private static final Map<String, MaxAdView> sAdViews = new HashMap<>();
    /**
     * Each instance has its own bridge, which is told when a view is first created and when an ad
     * loads.
     */
    private final AdxBridge adxBridge = new AdxBridge();

    public static MaxAdView getBannerView(String adUnit) {
        return sAdViews.get(adUnit);
    }

    /**
     * A single object serves as both the ad-view listener and the revenue listener, through the
     * combined interface declared at the end of the class.
     */
    private final MaxBannerCallback mListener = new MaxBannerCallback() {
        @Override
        public void onAdClicked(MaxAd maxAd) {
            mUnityHandler.OnAdClicked(maxAd.getAdUnitId());
        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {
            mUnityHandler.OnBannerDetailClosed(maxAd.getAdUnitId());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            mUnityHandler.OnAdImpression(maxAd.getAdUnitId(), ApplovinCfg.buildExtraParams(maxAd));
        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {
            mUnityHandler.OnBannerDetailOpened(maxAd.getAdUnitId());
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdLoadFailed(String adUnit, MaxError error) {
            // No MaxAd exists on failure, so the ad unit comes from the argument; the error
            // carries latency JSON when that feature is enabled.
            mUnityHandler.OnAdFailedToLoad(adUnit, ApplovinCfg.ToErrorClientForAdLoadFailed(error));
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // The bridge sees the loaded ad before the Unity side is notified.
            adxBridge.onMaxAdLoaded(maxAd);
            mUnityHandler.OnAdLoaded(maxAd.getAdUnitId(), new MaxRevenueAd(maxAd));
        }

        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            // With a revenue of 0.002, this reports 2000 micros.
            long revenueInMicros = ApplovinCfg.getRevenueInMicros(maxAd);
            mUnityHandler.OnAdPaid(maxAd.getAdUnitId(),
                    new AdValue(revenueInMicros),
                    ApplovinCfg.buildExtraParams(maxAd));
        }
    };

    public MaxBannerClient(UnityBannerCallback2 bannerCallback) {
        super(ApplovinCfg.sPlatform, bannerCallback);
    }

    private boolean isSizeEqual(AppLovinSdkUtils.Size size, AdSize adSize) {
        return size.getWidth() == adSize.getWidth() && size.getHeight() == adSize.getHeight();
    }

    /**
     * APS callbacks arrive later, so the client may already be destroyed. In that case, a -1 load
     * failure is reported instead of touching the view. Otherwise, the bid outcome is attached
     * under the given key before loading.
     */
    private void loadMaxAd(MaxAdView maxAdView, String adUnit, String key, Object value) {
        if (isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(adUnit, ErrorClient.create(-1, "Max banner ad already destroyed when load"));
        } else {
            maxAdView.setLocalExtraParameter(key, value);
            maxAdView.loadAd();
        }
    }

    @Override
    protected void destroyInternalImpl(String adUnit) {
        // The view is removed first, so getBannerView and the show/hide hooks find nothing for
        // this unit afterwards.
        MaxAdView maxAdView = sAdViews.remove(adUnit);
        if (maxAdView != null) {
            SpecialsBridge.maxAdViewDestroy(maxAdView);
        }
    }

    @Override
    protected void loadBannerImpl(Activity activity, final String adUnit, int width,
                                  int height, int position, QueryCallback<View> callback) {
        // For example, a 728x90 request gives LEADER.
        MaxAdFormat adFormat = ApplovinCfg.getBannerFormat(width, height);
        MaxAdView maxAdView = sAdViews.get(adUnit);
        if (maxAdView != null) {
            // One ad unit cannot serve two formats. Loading a unit at 320x50 (BANNER) and later at
            // 300x250 (MREC) throws here.
            if (maxAdView.getAdFormat() != adFormat) {
                throw new IllegalArgumentException("This unitId(" + adUnit + ") already used by another format banner");
            }
        } else {
            maxAdView = new MaxAdView(adUnit, adFormat, activity);
            maxAdView.setListener(mListener);
            maxAdView.setRevenueListener(mListener);
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // Auto refresh is started once the banner is shown
            maxAdView.stopAutoRefresh();
            // The adaptive width is set only when Utils can compute a size.
            if (PluginManager.adaptiveBanner()) {
                maxAdView.setExtraParameter("adaptive_banner", "true");
                final AdSize adaptiveAdSize = Utils.getAdaptiveAdSize(activity.getApplicationContext());
                if (adaptiveAdSize != null) {
                    maxAdView.setLocalExtraParameter("adaptive_banner_width", adaptiveAdSize.getWidth());
                }
            }
            // The view is stored before the bridge's first-load hook runs, so it is findable from
            // then on.
            sAdViews.put(adUnit, maxAdView);
            adxBridge.onLoadMaxBannerAdAtFirstTime(maxAdView);
        }
        // The caller gets the view, new or reused, before any load starts.
        callback.onResult(maxAdView);
        // aps_unit_id is held back for the APS bid, and every other key is passed to MAX as a
        // string extra parameter. Bundle.getString returns null for values that are not strings.
        final Bundle bannerExtraParams = mExtraParameters.get(adUnit);
        String apsUnitId = null;
        if (bannerExtraParams != null) {
            for (final String k : bannerExtraParams.keySet()) {
                if ("aps_unit_id".equals(k)) {
                    apsUnitId = bannerExtraParams.getString("aps_unit_id");
                } else {
                    maxAdView.setExtraParameter(k, bannerExtraParams.getString(k));
                }
            }
        }
        L.i("MAX->APS get aps unit id: " + apsUnitId);
        AppLovinSdkUtils.Size size = adFormat.getSize();
        // The APS bid runs only when three conditions hold: there is an APS unit id, the APS SDK
        // is initialized, and the format's size equals one of the three listed plugin sizes. Any
        // other case loads MAX directly.
        if (!TextUtils.isEmpty(apsUnitId)
                && AdRegistration.isInitialized()
                && (isSizeEqual(size, AdSize.BANNER) || isSizeEqual(size, AdSize.LEADERBOARD)
                || isSizeEqual(size, AdSize.MEDIUM_RECTANGLE))) {
            L.i("MAX->APS banner start load aps bid response");
            // An effectively final copy is needed for capture by the anonymous callback.
            MaxAdView finalMaxAdView = maxAdView;
            ApsHelper.loadApsBid(new DTBAdSize(size.getWidth(), size.getHeight(), apsUnitId), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    L.i("MAX->APS banner bid failed." + adError.getCode() + " " + adError.getMessage());
                    // A failed bid still loads the MAX ad, passing the APS error along instead of
                    // a response.
                    loadMaxAd(finalMaxAdView, adUnit, "amazon_ad_error", adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    L.i("MAX->APS banner bid success.");
                    loadMaxAd(finalMaxAdView, adUnit, "amazon_ad_response", dtbAdResponse);
                }
            });
        } else {
            maxAdView.loadAd();
        }
    }

    @Override
    protected void onBannerHidden(String adUnit) {
        MaxAdView maxAdView = sAdViews.get(adUnit);
        if (maxAdView == null) return;
        // Refresh stops while the banner is hidden, and a unit without a view is ignored.
        maxAdView.stopAutoRefresh();
    }

    @Override
    protected void onBannerShown(String adUnit) {
        MaxAdView maxAdView = sAdViews.get(adUnit);
        if (maxAdView == null) return;
        // Refresh starts only here, which matches the auto-refresh stop applied at creation.
        maxAdView.startAutoRefresh();
    }

    private interface MaxBannerCallback
            extends MaxAdViewAdListener, MaxAdRevenueListener {
    }
}
