/*
 * Wraps one TradPlus rewarded unit as a TradPlusAd, following the same flow as
 * TradPlusInterstitialClient but with TPReward and an extra reward event. The constructor
 * registers one inner listener for show events and per-layer load events. Each load result copies
 * the wrapper's loaded custom ad into mRealAd and reports to the inherited loadSuccess or
 * loadFailed. Readiness, real unit id, eCPM and show depend on mRealAd. Each show event, including
 * onAdReward, is logged and passed to an optional delegate.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.mgr.reward.TPCustomRewardAd;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.Objects;

final class TradPlusRewardClient extends TradPlusAd {
    private final TPReward mAd;
    /**
     * Null until the first load callback; each later callback, failures included, overwrites it
     * with the wrapper's current ad.
     */
    private TPCustomRewardAd mRealAd;
    /**
     * Optional receiver of forwarded events; each forwarding callback returns early while it is
     * null.
     */
    private RewardAdListener listenerDelegate;

    public TradPlusRewardClient (Activity activity, String unitId) {
        setRequestUnitId(unitId);
        mAd = new TPReward(activity, unitId);
        AdListener adListener = new AdListener();
        mAd.setAdListener(adListener);
        // One listener instance handles both show events and per-layer load events.
        mAd.setAllAdLoadListener(adListener);
    }

    @Override
    public int getAdFormat() {
        // Matches key 2, under which TradPlusManager stores the reward ids and their cache.
        return 2;
    }

    @Override
    public String getRealUnitId() {
        // Prefers true_adunit_id and falls back to tpAdUnitId when that is null; gives an empty
        // string before any load.
        if (mRealAd != null) {
            TPAdInfo info = mRealAd.getTPAdInfo();
            if (info.true_adunit_id == null) {
                return info.tpAdUnitId;
            }
            return info.true_adunit_id;
        }
        return "";
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad has loaded and its adapter reports ready.
        return (mRealAd != null && mRealAd.getCustomAdapter().isReady());
    }

    public void setListenerDelegate(RewardAdListener delegate) {
        listenerDelegate = delegate;
    }

    public void show(Activity activity) {
        if (isReady()) {
            // When not ready, the delegate gets onAdVideoError with error "5" and the loaded ad's
            // info, or null info if nothing has loaded, instead of a show.
            Objects.requireNonNull(mRealAd).showAd(activity, getScene());
        } else {
            if (listenerDelegate != null) {
                listenerDelegate.onAdVideoError(
                        mRealAd != null ? mRealAd.getTPAdInfo() : null,
                        new TPAdError("5"));
            }
        }
    }

    @Override
    public String getEcpmString() {
        // Null, not an empty string, while nothing has loaded.
        if (mRealAd != null) {
            return mRealAd.getTPAdInfo().ecpm;
        }
        return null;
    }

    @Override
    public void destroy() {
        // The delegate is cleared first so teardown callbacks are not forwarded; then the retry is
        // cancelled and both the wrapper and the loaded ad are destroyed.
        setListenerDelegate(null);
        cancelRetry();
        mAd.onDestroy();
        if (mRealAd != null) {
            mRealAd.onDestroy();
        }
    }

    @Override
    protected void loadImpl() {
        mAd.loadAd();
    }
    
    private class AdListener extends SimpleLoadAdEveryLayerListener implements RewardAdListener {

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdClicked => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            listenerDelegate.onAdClicked(adInfo);
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdClosed => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            listenerDelegate.onAdClosed(adInfo);
        }

        @Override
        public void onAdFailed(TPAdError error) {
            TradPlusCfg.log("onAdFailed => errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg());
            // Failures also go through onAdLoadResult, so an ad still held by the wrapper turns
            // the failure into a success.
            onAdLoadResult(error);
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdImpression => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            listenerDelegate.onAdImpression(adInfo);
        }

        @Override
        public void onAdIsLoading(String adUnitId) {
            // Another unit already loading reaches the delegate as an onAdFailed with code -1;
            // loadFailed is not called.
            if (listenerDelegate == null) return;
            listenerDelegate.onAdFailed(new TPAdError(-1, "Other unitId=" + adUnitId + " is Loading"));
        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            onAdLoadResult(null);
            TradPlusCfg.log("onAdLoaded => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
        }
    
        private void onAdLoadResult(TPAdError error) {
            // The outcome depends on whether an ad is present. For example, onAdFailed with a
            // shared ad available still calls loadSuccess, while onAdLoaded with no ad calls
            // loadFailed(null).
            mRealAd = mAd.getCustomRewardAd();
            if (mRealAd != null) {
                TPAdInfo info = mRealAd.getTPAdInfo();
                // A requested id equal to tpAdUnitId is logged as this unit's own ad, otherwise as
                // a shared ad; only the log differs.
                if (getRequestUnitId().equals(info.tpAdUnitId)) {
                    TradPlusCfg.log("Current loaded reward is main ad, MainUnitId = "
                            + info.tpAdUnitId);
                } else {
                    TradPlusCfg.log("Current loaded reward is shared ad, ShareAdUnitId = "
                            + info.tpAdUnitId + ", MainUnitId = " + info.true_adunit_id);
                }
                loadSuccess();
            } else {
                loadFailed(error);
            }
        }

        @Override
        public void onAdReward(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdReward => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            // Forwarded only when a delegate is set, so a reward with no delegate is only logged.
            listenerDelegate.onAdReward(adInfo);
        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdVideoEnd => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            listenerDelegate.onAdVideoEnd(adInfo);
        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
            TradPlusCfg.log("onAdVideoError => errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", adInfo=" + adInfo.toString());
            if (listenerDelegate == null) return;
            listenerDelegate.onAdVideoError(adInfo, error);
        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {
            TradPlusCfg.log("onAdVideoStart => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusRewardClient.this));
            if (listenerDelegate == null) return;
            listenerDelegate.onAdVideoStart(adInfo);
        }

        @Override
        public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
            // Only logs; the overall load result still arrives through onAdLoaded or onAdFailed.
            TradPlusCfg.log("oneLayerLoadFailed => errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", adInfo=" + adInfo.toString());
        }
    }
}
