/*
 * Wraps a TradPlus interstitial behind AdxBaseInterstitial. The TPInterstitial mAd loads ads, but
 * once a load succeeds, the concrete ad is taken from it as mRealAd. All info getters, the
 * readiness check and show then act on mRealAd, and the loaded ad may come from a shared unit
 * rather than requestUnitId. The listener forwards video, click, close, impression, load and
 * show-failure events to the base-class hooks. show reuses the listener's error path when no ready
 * ad exists.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.interstitial.TPCustomInterstitialAd;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.unity3d.ads.plugins.max.adx.AdxBaseInterstitial;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

import java.util.Objects;

final class AdxTradPlusInterstitial extends AdxBaseInterstitial {

    /**
     * Kept as a field so that show can report a failure through the same callback the SDK uses.
     */
    private final AdListener adListener;

    private final TPInterstitial mAd;

    /**
     * Null until a load delivers a concrete ad; replaced on each successful load.
     */
    private TPCustomInterstitialAd mRealAd;

    public AdxTradPlusInterstitial(Activity activity, String requestUnitId, AdxSource adxSource) {
        super(activity, requestUnitId, adxSource);
        adListener = new AdListener();
        mAd = new TPInterstitial(activity, requestUnitId);
        mAd.setAdListener(adListener);
        mAd.setAllAdLoadListener(adListener);
    }

    private TPAdInfo getAdInfo() {
        // The single source of ad info for the getters; it yields null while no concrete ad is
        // held.
        return mRealAd == null ? null : mRealAd.getTPAdInfo();
    }

    @Override
    public String getAdNetworkId() {
        TPAdInfo adInfo = getAdInfo();
        return adInfo == null ? null : adInfo.adNetworkId;
    }

    @Override
    public String getAdNetworkName() {
        TPAdInfo adInfo = getAdInfo();
        return adInfo == null ? null : adInfo.adSourceName;
    }

    @Override
    public String getAdNetworkPlacementName() {
        TPAdInfo adInfo = getAdInfo();
        return adInfo == null ? null : adInfo.adSourceId;
    }

    @Override
    protected double getLoadedEcpm() {
        try {
            if (mRealAd != null) {
                // Text eCPM from the concrete ad; for example, "0.8" gives 0.8, and text that is
                // not a number is logged and gives 0.
                return Double.parseDouble(mRealAd.getTPAdInfo().ecpm);
            }
        } catch (NumberFormatException e) {
            AdxUtils.logError("Ecpm 转换错误", e);
        }
        return 0;
    }

    @Override
    public String getLoadedUnitId() {
        // An empty string means nothing is loaded; otherwise the serving unit id is preferred,
        // with a fallback to the TradPlus unit id.
        String loadedUnitId = "";

        TPAdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            if (adInfo.true_adunit_id == null) {
                loadedUnitId = adInfo.tpAdUnitId;
            } else {
                loadedUnitId = adInfo.true_adunit_id;
            }
        }
        return loadedUnitId;
    }

    @Override
    public boolean isReady() {
        // Ready only when the concrete ad exists and its custom adapter exists and reports ready;
        // the state of mAd itself is not consulted.
        return mRealAd != null && mRealAd.getCustomAdapter() != null && mRealAd.getCustomAdapter().isReady();
    }

    @Override
    protected void performDestroy() {
        // Both the loader and the concrete ad it handed out are destroyed.
        mAd.onDestroy();
        if (mRealAd != null) {
            mRealAd.onDestroy();
        }
    }

    @Override
    protected void performLoad() {
        mAd.loadAd();
    }

    @Override
    public void show(Activity activity) {
        // Shows through the concrete ad, so the activity and scene given here reach the ad that
        // actually loaded.
        if (isReady()) {
            // isReady has just confirmed that mRealAd is non-null, so this check cannot fail here.
            Objects.requireNonNull(mRealAd).showAd(activity, getScene());
        } else {
            // When nothing is ready, a show failure goes through onAdVideoError, so the base class
            // gets onAdxAdShowFailed just as it would from an SDK error.
            adListener.onAdVideoError(mRealAd != null ? mRealAd.getTPAdInfo() : null, new TPAdError("5"));
        }
    }

    /**
     * Extends the per-layer listener base, so only oneLayerLoadFailed among those callbacks is
     * overridden here.
     */
    private class AdListener extends SimpleLoadAdEveryLayerListener implements InterstitialAdListener {

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {
            onAdxAdVideoStart();
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {
            onAdxAdVideoEnd();
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            onAdxAdClosed();
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            onAdxAdClicked();
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            onAdxAdImpression();
        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            // Takes the concrete ad from the loader at load time; this object is what every getter
            // and show later use.
            mRealAd = mAd.getCustomInterstitialAd();

            if (mRealAd != null) {
                // A match with requestUnitId means the ad came from this unit; otherwise it was
                // shared from another unit, and both cases count as loaded.
                if (requestUnitId.equals(tpAdInfo.tpAdUnitId)) {
                    AdxUtils.log("Current loaded interstitial is main ad, MainUnitId = " + tpAdInfo.tpAdUnitId + ", AdxInfo=" + AdxTradPlusInterstitial.this);
                } else {
                    AdxUtils.log("Current loaded interstitial is shared ad, ShareAdUnitId = " + tpAdInfo.tpAdUnitId + ", MainUnitId = " + tpAdInfo.true_adunit_id + ", AdxInfo=" + AdxTradPlusInterstitial.this);
                }
                onAdxAdLoaded();
            } else {
                // A load callback with no concrete ad is turned into a load failure with code -1,
                // since nothing could be shown.
                onAdxAdLoadFailed(new AdxError(-1, "loaded but no real ad"));
            }
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            onAdxAdLoadFailed(new AdxError(tpAdError.getErrorCode(), tpAdError.getErrorMsg()));
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            onAdxAdShowFailed(new AdxError(tpAdError.getErrorCode(), tpAdError.getErrorMsg()));
        }

        @Override
        public void onAdIsLoading(String adUnitId) {
            // A load already running for another unit ends this request as a failure with code -1
            // rather than leaving it pending.
            onAdxAdLoadFailed(new AdxError(-1, "Other unitId=" + adUnitId + " is Loading"));
        }

        @Override
        public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
            String adInfoStr = adInfo == null ? "null" : adInfo.toString();
            // Logging only; a failed layer does not end the load, whose final result comes through
            // onAdLoaded or onAdFailed.
            AdxUtils.log("oneLayerLoadFailed => errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", adInfo=" + adInfoStr + ", AdxInfo=" + AdxTradPlusInterstitial.this);
        }
    }
}
