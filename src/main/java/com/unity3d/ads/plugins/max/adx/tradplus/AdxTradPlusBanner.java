/*
 * Wraps a TradPlus TPBanner, which is itself the View returned to the host, so it works through
 * the AdxBaseBanner lifecycle. Automatic display is turned off, so a loaded banner appears only
 * when show calls showAd. One listener object receives both the ad events and the per-layer load
 * events. It stores the loaded TPAdInfo in tpAdInfo, which the network, eCPM and unit-id getters
 * read, and it forwards clicks, loads, failures and impressions to the base-class hooks.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;
import android.view.View;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.unity3d.ads.plugins.max.adx.AdxBaseBanner;
import com.unity3d.ads.plugins.max.adx.AdxError;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

public class AdxTradPlusBanner extends AdxBaseBanner {

    /**
     * Null until onAdLoaded; every getter falls back to null, 0 or an empty string while it is
     * unset.
     */
    private TPAdInfo tpAdInfo;

    final TPBanner tpBanner;

    public AdxTradPlusBanner(Activity activity, String requestUnitId, AdxSource adxSource) {
        super(activity, requestUnitId, adxSource);

        tpBanner = new TPBanner(activity);
        // Turns off automatic display, which leaves show as the step that puts the loaded banner
        // on screen.
        tpBanner.closeAutoShow();
        AdListener adListener = new AdListener();
        tpBanner.setAdListener(adListener);
        // The same listener receives ad events and per-layer load events, so both share access to
        // this wrapper's state.
        tpBanner.setAllAdLoadListener(adListener);
    }

    @Override
    public String getAdNetworkId() {
        return null == tpAdInfo ? null : tpAdInfo.adNetworkId;
    }

    @Override
    public String getAdNetworkName() {
        return null == tpAdInfo ? null : tpAdInfo.adSourceName;
    }

    @Override
    public String getAdNetworkPlacementName() {
        return null == tpAdInfo ? null : tpAdInfo.adSourceId;
    }

    @Override
    public View getBannerView() {
        return tpBanner;
    }

    @Override
    protected double getLoadedEcpm() {
        try {
            if (tpAdInfo != null) {
                // The SDK gives eCPM as text; "1.25" parses to 1.25, while text that is not a
                // number is logged and gives 0.
                return Double.parseDouble(tpAdInfo.ecpm);
            }
        } catch (NumberFormatException e) {
            AdxUtils.logError("Ecpm 转换错误", e);
        }
        return 0;
    }

    @Override
    public String getLoadedUnitId() {
        // An empty string, not null, stands for no loaded ad.
        String loadedUnitId = "";

        if (tpAdInfo != null) {
            // Prefers the unit id that actually served the ad, and falls back to the TradPlus unit
            // id when none is set.
            if (tpAdInfo.true_adunit_id == null) {
                loadedUnitId = tpAdInfo.tpAdUnitId;
            } else {
                loadedUnitId = tpAdInfo.true_adunit_id;
            }
        }
        return loadedUnitId;
    }

    @Override
    public boolean isReady() {
        return tpBanner.isReady();
    }

    @Override
    protected void performDestroy() {
        tpBanner.onDestroy();
    }

    @Override
    protected void performLoad() {
        tpBanner.loadAd(requestUnitId);
    }

    @Override
    public void show() {
        tpBanner.showAd();
    }

    /**
     * Callbacks with empty bodies are deliberately not forwarded; closing a banner, for example,
     * raises no base-class event.
     */
    private class AdListener extends BannerAdListener implements LoadAdEveryLayerListener {

        /**
         * 当前 TradPlus Banner 广告关闭
         *
         * @param adInfo 关闭广告信息类
         */
        @Override
        public void onAdClosed(TPAdInfo adInfo) {
        }

        /**
         * 当前 TradPlus Banner 广告点击
         */
        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            onAdxAdClicked();
        }

        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
            // Stored before notifying the base class, so getters reached from onAdxAdLoaded see
            // the new ad.
            tpAdInfo = adInfo;
            onAdxAdLoaded();
        }

        /**
         * 广告加载失败，错误信息在TPAdError 中
         *
         * @param error 错误详情
         */
        @Override
        public void onAdLoadFailed(TPAdError error) {
            onAdxAdLoadFailed(new AdxError(error.getErrorCode(), error.getErrorMsg()));
        }

        /**
         * 广告展示失败回调，错误信息在 TPAdError 中
         */
        @Override
        public void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
            onAdxAdShowFailed(new AdxError(error.getErrorCode(), error.getErrorMsg()));
        }

        /**
         * 广告展示时的回调
         */
        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            onAdxAdImpression();
        }

        @Override
        public void onAdStartLoad(String adUnitId) {

        }

        @Override
        public void onAdAllLoaded(boolean isSuccess) {

        }

        @Override
        public void onAdIsLoading(String adUnitId) {
            // When another load for this unit is already running, this request is ended as a load
            // failure with code -1, so the base class does not keep waiting.
            onAdxAdLoadFailed(new AdxError(-1, "Other unitId=" + adUnitId + " is Loading"));
        }

        @Override
        public void onBiddingStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

        }

        @Override
        public void oneLayerLoadStart(TPAdInfo adInfo) {

        }

        @Override
        public void oneLayerLoaded(TPAdInfo adInfo) {

        }

        @Override
        public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
            String adInfoStr = adInfo == null ? "null" : adInfo.toString();
            // Only logs the layer that failed; the overall load result still arrives through
            // onAdLoaded or onAdLoadFailed.
            AdxUtils.log("oneLayerLoadFailed => errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", adInfo=" + adInfoStr + ", AdxInfo=" + AdxTradPlusBanner.this);
        }
    }
}
