/*
 * Wraps a TradPlus rewarded ad in the AdxBaseReward lifecycle. The constructor registers one inner
 * listener on a TPReward for both ad events and all-layer load events, and performLoad starts the
 * load. On a successful load, the listener stores the concrete custom reward ad in mRealAd, which
 * the metadata getters, isReady, show and performDestroy then read. Each TradPlus callback is
 * forwarded to the matching onAdx hook, with TradPlus errors converted to AdxError.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.reward.TPCustomRewardAd;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import com.unity3d.ads.plugins.max.adx.AdxBaseReward;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

public class AdxTradPlusReward extends AdxBaseReward {
    private final TPReward mAd;
    private final AdListener adListener = new AdListener();
    /**
     * Assigned only in onAdLoaded, and null until a load succeeds, so the getters return null,
     * zero or an empty string before then.
     */
    private TPCustomRewardAd mRealAd;

    public AdxTradPlusReward(Activity activity, String unit, AdxSource source) {
        super(activity, unit, source);
        mAd = new TPReward(activity, unit);
        mAd.setAdListener(adListener);
        mAd.setAllAdLoadListener(adListener);
    }

    /**
     * Shared source of ad metadata for the network, placement and unit id getters.
     */
    private TPAdInfo getAdInfo() {
        if (mRealAd != null) {
            return mRealAd.getTPAdInfo();
        }
        return null;
    }

    @Override
    public String getAdNetworkId() {
        TPAdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            return adInfo.adNetworkId;
        }
        return null;
    }

    @Override
    public String getAdNetworkName() {
        TPAdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            return adInfo.adSourceName;
        }
        return null;
    }

    @Override
    public String getAdNetworkPlacementName() {
        TPAdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            return adInfo.adSourceId;
        }
        return null;
    }

    @Override
    protected double getLoadedEcpm() {
        try {
            if (mRealAd != null) {
                // TradPlus reports ecpm as text, so "1.25" parses to 1.25. A non-numeric value is
                // logged and yields 0, the same result as having no loaded ad.
                return Double.parseDouble(mRealAd.getTPAdInfo().ecpm);
            }
        } catch (NumberFormatException e) {
            AdxUtils.logError("Ecpm 转换错误", e);
        }
        return 0;
    }

    @Override
    public String getLoadedUnitId() {
        TPAdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            // Prefers true_adunit_id and falls back to tpAdUnitId when it is null. Unlike the
            // other getters, this one returns an empty string rather than null when no ad is
            // loaded.
            if (adInfo.true_adunit_id == null) {
                return adInfo.tpAdUnitId;
            }
            return adInfo.true_adunit_id;
        }
        return "";
    }

    @Override
    protected void performDestroy() {
        // Destroys the loader and also the loaded ad when one exists.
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
    public boolean isReady() {
        // Checks the loaded ad and its custom adapter for null before asking the adapter whether
        // it can show.
        return mRealAd != null && mRealAd.getCustomAdapter() != null && mRealAd.getCustomAdapter().isReady();
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            mRealAd.showAd(activity, getScene());
        } else {
            // When the ad is not ready, the failure goes through the same path as a playback
            // error, so callers receive onAdxAdShowFailed built from error "5" rather than a
            // silent no-op.
            adListener.onAdVideoError(mRealAd != null ? mRealAd.getTPAdInfo() : null, new TPAdError("5"));
        }
    }

    /**
     * One object handles both rewarded-ad events and per-layer load events.
     */
    private class AdListener extends SimpleLoadAdEveryLayerListener implements RewardAdListener {
        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            onAdxAdClicked();
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            onAdxAdClosed();
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            onAdxAdLoadFailed(new AdxError(tpAdError.getErrorCode(), tpAdError.getErrorMsg()));
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            onAdxAdImpression();
        }

        @Override
        public void onAdIsLoading(String adUnitId) {
            // A load already running for another unit id is reported as a load failure with code
            // -1.
            onAdxAdLoadFailed(new AdxError(-1, "Other unitId=" + adUnitId + " is Loading"));
        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            // The custom ad must be captured here for isReady and show to work. A null result
            // turns the reported success into a load failure.
            mRealAd = mAd.getCustomRewardAd();
            if (mRealAd != null) {
                // A different loaded unit id means the ad was shared from another unit
                if (requestUnitId.equals(tpAdInfo.tpAdUnitId)) {
                    AdxUtils.log("Current loaded reward is main ad, MainUnitId = " + tpAdInfo.tpAdUnitId + ", AdxInfo=" + this);
                } else {
                    AdxUtils.log("Current loaded reward is shared ad, ShareAdUnitId = " + tpAdInfo.tpAdUnitId + ", MainUnitId = " + tpAdInfo.true_adunit_id + ", AdxInfo=" + this);
                }
                onAdxAdLoaded();
            } else {
                onAdxAdLoadFailed(new AdxError(-1, "loaded but no real ad"));
            }
        }

        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            onAdxAdReward();
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {
            onAdxAdVideoEnd();
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            onAdxAdShowFailed(new AdxError(tpAdError.getErrorCode(), tpAdError.getErrorMsg()));
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {
            onAdxAdVideoStart();
        }

        @Override
        public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            // Only logs the failure, since one failed layer does not fail the whole load; overall
            // failure arrives through onAdFailed.
            String adInfo = tpAdInfo == null ? "null" : tpAdInfo.toString();
            AdxUtils.log("oneLayerLoadFailed => errorCode=" + tpAdError.getErrorCode() + ", errorMsg=" + tpAdError.getErrorMsg() + ", adInfo=" + adInfo + ", AdxInfo=" + this);
        }
    }
}
