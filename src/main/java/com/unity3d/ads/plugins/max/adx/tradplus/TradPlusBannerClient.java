/*
 * Banner subclass of TradPlusAd that wraps a TPBanner with automatic display turned off. One inner
 * listener receives both the banner's load and show callbacks and its per-layer load callbacks.
 * Load results go to the base class's loadSuccess and loadFailed, which drive the fill event and
 * the retry backoff. Click, close, impression and show-failure events are forwarded to an optional
 * delegate. The price comes as a string on the loaded ad info and is kept until the base getEcpm
 * parses it.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

final class TradPlusBannerClient extends TradPlusAd {

    /**
     * 用于获取本次竞价得分
     */
    private String ecpm;

    private BannerAdListener listenerDelegate;

    /**
     * Package-visible so that TradPlusAdCache can call showAd on a banner MAX has used.
     */
    final TPBanner tpBanner;

    public TradPlusBannerClient(Activity activity, String requestUnitId) {
        super();
        setRequestUnitId(requestUnitId);
        tpBanner = new TPBanner(activity);
        // With auto-show off, a loaded banner stays hidden until showAd is called.
        tpBanner.closeAutoShow();
        AdListener adListener = new AdListener();
        tpBanner.setAdListener(adListener);
        // The same object is registered for both callback sets, so all its state and behaviour are
        // shared.
        tpBanner.setAllAdLoadListener(adListener);
    }

    @Override
    public void destroy() {
        // The delegate is cleared first so that late callbacks are not forwarded, and the pending
        // retry is cancelled so that doLoad never runs on the destroyed banner.
        setListenerDelegate(null);
        cancelRetry();
        tpBanner.onDestroy();
    }

    @Override
    public int getAdFormat() {
        return 0;
    }

    @Override
    public String getEcpmString() {
        return ecpm;
    }

    @Override
    public String getRealUnitId() {
        // A banner reports its requested unit as its real unit, so both fields in the creative id
        // and the logs match.
        return getRequestUnitId();
    }

    @Override
    public boolean isReady() {
        return tpBanner.isReady();
    }

    @Override
    protected void loadImpl() {
        tpBanner.loadAd(getRequestUnitId());
    }

    public void setListenerDelegate(BannerAdListener listenerDelegate) {
        this.listenerDelegate = listenerDelegate;
    }

    /**
     * 监听加载与展示事件，记录加载结果，并转发给 listenerDelegate。
     */
    private class AdListener extends BannerAdListener implements LoadAdEveryLayerListener {

        /**
         * Overall, per-layer and bidding progress is not used; loads end through onAdLoaded or
         * onAdLoadFailed.
         */
        @Override
        public void onAdAllLoaded(boolean isSuccess) {

        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            TradPlusCfg.log("onAdClicked => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusBannerClient.this));
            // Display events are only logged and forwarded when a delegate is set; nothing is
            // forwarded otherwise.
            if (listenerDelegate == null) {
                return;
            }
            listenerDelegate.onAdClicked(tpAdInfo);
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            TradPlusCfg.log("onAdClosed => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusBannerClient.this));
            if (listenerDelegate == null) {
                return;
            }
            listenerDelegate.onAdClosed(tpAdInfo);
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            TradPlusCfg.log("onAdImpression => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusBannerClient.this));
            if (listenerDelegate == null) {
                return;
            }
            listenerDelegate.onAdImpression(tpAdInfo);
        }

        @Override
        public void onAdIsLoading(String adUnitId) {
            if (listenerDelegate == null) {
                return;
            }
            // Reported only to the delegate as a load failure with code -1. loadFailed is not
            // called, so no error event or retry follows, and without a delegate the callback has
            // no effect.
            listenerDelegate.onAdLoadFailed(new TPAdError(-1, "Other unitId=" + adUnitId + " is Loading"));
        }

        @Override
        public void onAdLoadFailed(TPAdError tpAdError) {
            TradPlusCfg.log("onAdLoadFailed => errorCode=" + tpAdError.getErrorCode() + ", errorMsg=" + tpAdError.getErrorMsg());
            // Load failures go to the base class, which sends an error event and schedules a
            // retry; the delegate is not told.
            loadFailed(tpAdError);
        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            // The price is stored before loadSuccess and the log so that both read the new value
            // through getEcpm.
            ecpm = tpAdInfo.ecpm;
            loadSuccess();
            TradPlusCfg.log("onAdLoaded => format=" + getAdFormatLabel() + TradPlusCfg.baseLog(TradPlusBannerClient.this));
        }

        @Override
        public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            TradPlusCfg.log("onAdShowFailed => errorCode=" + tpAdError.getErrorCode() + ", errorMsg=" + tpAdError.getErrorMsg() + ", adInfo=" + tpAdInfo.toString());
            if (listenerDelegate == null) {
                return;
            }
            listenerDelegate.onAdShowFailed(tpAdError, tpAdInfo);
        }

        @Override
        public void onAdStartLoad(String adUnitId) {

        }

        @Override
        public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

        }

        @Override
        public void onBiddingStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            // A failed layer is only logged, since the SDK may still fill from another layer.
            TradPlusCfg.log("oneLayerLoadFailed => errorCode=" + tpAdError.getErrorCode() + ", errorMsg=" + tpAdError.getErrorMsg() + ", adInfo=" + tpAdInfo.toString());
        }

        @Override
        public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void oneLayerLoaded(TPAdInfo tpAdInfo) {

        }

    }

}
