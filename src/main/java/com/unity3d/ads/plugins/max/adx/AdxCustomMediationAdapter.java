/*
 * Serves AppLovin MAX banner, interstitial and rewarded requests from ads already held in the
 * AdxManager cache, instead of fetching a new ad on each load. Each load reads a floor and max
 * price from the custom server parameters, stores the MAX request and unit ids in instance fields
 * and reports a request event. It then takes a cached ad within that price range, locks it to the
 * request id and reports fill. The show methods pass the held ad its scene and display it, while
 * the inner listener classes forward the ad's callbacks to MAX and report impression, click and
 * close events using the stored timestamps. onDestroy either destroys the held ads, if one was
 * shown or failed to show, or unlocks them; all three formats share these fields.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.plugins.max.ApplovinCfg;
import com.unity3d.ads.plugins.max.adx.callback.AdxBannerAdAdapterListener;
import com.unity3d.ads.plugins.max.adx.callback.AdxInterstitialAdAdapterListener;
import com.unity3d.ads.plugins.max.adx.callback.AdxRewardAdAdapterListener;

import java.util.Arrays;
import java.util.Map;

public class AdxCustomMediationAdapter
        extends MediationAdapterBase
        implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    public static final String NETWORK_NAME = "AdxCustomAdapter";
    /**
     * Starting value for both prices; it fails the floorPrice >= 0 test in verifyCustomPrice, so a
     * load without a numeric floor_price is rejected.
     */
    private static final int INVALID_PRICE = -1;

    /**
     * Keys read from the MAX custom server parameter bundle; floor_price is required, and
     * max_price is optional and means no upper bound when absent.
     */
    private static final String KEY_FLOOR_PRICE = "floor_price";
    private static final String KEY_MAX_PRICE = "max_price";

    /**
     * Source of the ad most recently taken from the cache, set on each successful lookup and
     * passed to every fill, impression, click and close event.
     */
    protected AdxSource actualAdxSource;

    /**
     * Reset at the start of each rewarded load and set by onAdxAdReward;
     * RewardListener.onAdxAdClosed reads it to decide whether to call onUserRewarded.
     */
    private boolean hasGrantedReward = false;
    /**
     * SystemClock.elapsedRealtime at the last impression; click and close events report the time
     * elapsed since this value, and it stays 0 until an impression arrives.
     */
    private long impressionTime;
    /**
     * SystemClock.elapsedRealtime when the cached ad was handed to MAX; impression events report
     * impressionTime minus this value.
     */
    private long filledTime;
    /**
     * Stays empty unless the local extras hold ApplovinCfg.KEY_MAX_REQUEST_ID, and every load
     * fails with INTERNAL_ERROR while it is empty; a value from an earlier load remains if the key
     * is later absent.
     */
    private String maxRequestId = "";
    private String maxAdUnitId = "";
    private String maxThirdPlacementId = "";

    //是否完成参数校验
    private boolean parameterVerified = false;

    /**
     * Filled by verifyCustomPrice; maxPrice becomes Double.MAX_VALUE when max_price is absent, and
     * events report that case as -1.
     */
    private double floorPrice = INVALID_PRICE;
    private double maxPrice = INVALID_PRICE;
    /**
     * Cached ads taken by the loads and locked to maxRequestId; onDestroy destroys or unlocks each
     * one that is non-null and clears it.
     */
    private AdxBaseBanner adxBanner;

    private AdxBaseInterstitial adxInterstitial;
    private AdxBaseReward adxReward;

    /**
     * Read from the "show_scene" local extra in the interstitial and rewarded show methods and
     * sent with impression, click and close events; banners never update it.
     */
    private String scene = "";
    /**
     * Set by any format's impression or show failure; onDestroy uses it to choose between
     * destroying the held ads and unlocking them.
     */
    private boolean hasShow = false;

    public AdxCustomMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Copies the request id only when the key is present, using toString so a non-String value is
     * accepted.
     */
    private void initMaxRequestId(MaxAdapterResponseParameters parameters) {
        Map<String, Object> extraParameters = parameters.getLocalExtraParameters();
        Object obj = extraParameters.get(ApplovinCfg.KEY_MAX_REQUEST_ID);
        if (obj != null) {
            this.maxRequestId = obj.toString();
        }
    }

    /**
     * Called only from the show methods, so the scene reflects the parameters given at show time,
     * not at load.
     */
    private void initMaxScene(MaxAdapterResponseParameters parameters) {
        Map<String, Object> extraParameters = parameters.getLocalExtraParameters();
        Object obj = extraParameters.get("show_scene");
        if (obj != null) {
            this.scene = obj.toString();
        }
    }

    /**
     * Sets the prices and parameterVerified only when floor_price is a Number. For example, floor
     * 0.5 with no max gives maxPrice Double.MAX_VALUE and a verified state; floor 2 with max 1
     * gives false; a floor sent as a String changes nothing.
     */
    private void verifyCustomPrice(final Bundle serverParameters) {
        //（必填）adx的底价
        if (serverParameters != null) {
            Object floorPriceObj = serverParameters.get(KEY_FLOOR_PRICE);
            Object maxPriceObj = serverParameters.get(KEY_MAX_PRICE);
            if (floorPriceObj instanceof Number) {
                // Going through toString lets any Number subclass, such as Integer, Long or Float,
                // become a double.
                this.floorPrice = Double.parseDouble(floorPriceObj.toString());
                if (maxPriceObj instanceof Number) {
                    this.maxPrice = Double.parseDouble(maxPriceObj.toString());
                } else if (maxPriceObj == null) {
                    // No max_price means the range has no upper bound.
                    this.maxPrice = Double.MAX_VALUE;
                }
                else
                {
                    // A max_price that is present but not a Number leaves floorPrice updated while
                    // parameterVerified keeps its earlier value.
                    return;
                }

                // The floor must be non-negative and strictly below the max; floor 1.0 with max
                // 1.0 fails, and floor 0 with no max passes.
                parameterVerified = floorPrice >= 0 && floorPrice < maxPrice;
            }
        }
    }



    @Override
    public final String getAdapterVersion() {
        // Adds a fourth ".0" segment to the SDK version string reported by AdxManager.
        return getSdkVersion() + ".0";
    }

    /**
     * Protected and non-final, so a subclass can narrow the sources; the result limits the cache
     * lookup and prefixes every log line.
     */
    protected AdxSource[] getExpectAdxSourceSet() {
        return AdxManager.instance().getAllAdxSources();
    }

    @Override
    public String getSdkVersion() {
        return AdxManager.instance().getSdkVersion();
    }

    /**
     * Reports INITIALIZED_FAILURE when AdxManager is disabled. Otherwise it calls init with the
     * Application and reports success at once, without waiting for any result from init.
     */
    @Override
    public final void initialize(MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        log("Initialize Adx SDK call");
        if (!AdxManager.instance().enabled) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "Adx not enable");
            return;
        }
        AdxManager.instance().init(activity.getApplication());
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    //region Ad Adapter

    @Override
    public final void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        // Stores the MAX ids and prices in fields, then checks config, enablement, format and
        // request id in that order. Only after that does it take and lock a cached banner, report
        // it loaded and show it.
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        maxAdUnitId = parameters.getAdUnitId();
        log("Loading " + adFormat.getLabel() + " ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);
        // The request event goes out before any validation, so failed loads are reported too; 0 is
        // the banner format code, used the same way in the cache lookup and every later event.
        AdxEventHandler.sendAdxMaxRequest(maxRequestId, 0, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
        // Price validation runs before the enabled check, so a disabled SDK with bad prices
        // reports INVALID_CONFIGURATION rather than NOT_INITIALIZED.
        if (!parameterVerified) {
            log(adFormat.getLabel() + " ad failed to load, parameters error: " + serverParameters);
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (!AdxManager.instance().enabled) {
            log("Adx not enabled: failing " + adFormat.getLabel() + "ad load...");
            listener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        // Only BANNER is served; any other ad view format such as MREC fails here.
        if (adFormat != MaxAdFormat.BANNER) {
            log(adFormat.getLabel() + " ad failed to load with error: only support banner");
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        // The request id is needed to lock the cached ad to this request.
        if (TextUtils.isEmpty(maxRequestId)) {
            log(adFormat.getLabel() + " ad failed to load with error: max request id is empty");
            listener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }
        //*********请求广告**********/
        synchronized (MaxAdFormat.BANNER) {
            // Lookup and lock happen inside one block synchronized on the shared
            // MaxAdFormat.BANNER constant, so banner loads in this process cannot interleave
            // between finding an ad and locking it.
            adxBanner = (AdxBaseBanner) AdxManager.instance().findCacheAd(getExpectAdxSourceSet(), 0, floorPrice, maxPrice);
            if (adxBanner != null) {
                adxBanner.lockByMaxRequestId(maxRequestId);
            }
        }
        // A missing cache entry in the price range is reported as NO_FILL.
        if (adxBanner == null) {
            log(adFormat.getLabel() + " ad failed to load with error: no cache");
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        log("Get cache " + adFormat.getLabel() + " ad for unitId: " + adxBanner.requestUnitId);
        actualAdxSource = adxBanner.adxSource;
        //*******模拟Bidding fail*******/
        if (AdxMocker.getIsMockBiddingFail(adxBanner.requestUnitId)) {
            // The mock failure happens after the lock; the ad stays in adxBanner and is unlocked
            // by onDestroy, since hasShow is still false.
            AdxUtils.log("Mock bidding fail");
            listener.onAdViewAdLoadFailed(new MaxAdapterError(-1, "Mock bidding fail"));
            return;
        }
        //********广告加载成功**********/
        filledTime = SystemClock.elapsedRealtime();
        // Load latency is fill time minus the ad's load time, cast to int; an ad loaded at 10,000
        // ms and filled at 12,500 ms reports 2500.
        AdxEventHandler.sendAdxMaxFill(adxBanner.getRequestId(), maxRequestId, (int) (filledTime - adxBanner.getLoadedTime()), adxBanner.getEcpm(),
                actualAdxSource, 0, maxAdUnitId, maxThirdPlacementId, adxBanner.getLoadedUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice, adxBanner.getAdNetworkName());
        log(adFormat.getLabel() + " ad loaded");
        // The listener is attached before MAX is told of the load, so callbacks from the show call
        // below reach BannerListener.
        adxBanner.setAdapterListener(new BannerListener(adFormat.getLabel(), listener));
        Bundle extraInfo = new Bundle();
        // The creative id is passed to MAX through the extra info Bundle of the load callback.
        extraInfo.putString("creative_id", AdxBridge.generateCreateCreativeId(adxBanner));
        listener.onAdViewAdLoaded(adxBanner.getBannerView(), extraInfo);
        // A cached banner is loaded with auto show off: it displays once handed to MAX.
        adxBanner.show();
    }

    @Override
    public final void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        // Follows the banner load order with format code 1 and no format check; the ad is only
        // held here and is shown later by showInterstitialAd.
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        maxAdUnitId = parameters.getAdUnitId();
        log("Loading interstitial ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);
        AdxEventHandler.sendAdxMaxRequest(maxRequestId, 1, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
        if (!parameterVerified) {
            log("Interstitial ad failed to load, parameters error: " + serverParameters);
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (!AdxManager.instance().enabled) {
            log("Adx not enabled: failing interstitial ad load...");
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if (TextUtils.isEmpty(maxRequestId)) {
            log("Interstitial ad failed to load with error: max request id is empty");
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }

        //*********请求广告**********/
        synchronized (MaxAdFormat.INTERSTITIAL) {
            // Same lookup and lock step as banners, synchronized on MaxAdFormat.INTERSTITIAL so it
            // serializes only with other interstitial loads.
            adxInterstitial = (AdxBaseInterstitial) AdxManager.instance().findCacheAd(getExpectAdxSourceSet(), 1, floorPrice, maxPrice);
            if (adxInterstitial != null) {
                adxInterstitial.lockByMaxRequestId(maxRequestId);
            }
        }
        if (adxInterstitial == null) {
            log("Interstitial ad failed to load with error: no cache");
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        log("Get cache " + MaxAdFormat.INTERSTITIAL.getLabel() + " ad for unitId: " + adxInterstitial.requestUnitId);
        actualAdxSource = adxInterstitial.adxSource;
        //*******模拟Bidding fail*******/
        if (AdxMocker.getIsMockBiddingFail(adxInterstitial.requestUnitId)) {
            AdxUtils.log("Mock bidding fail");
            listener.onInterstitialAdLoadFailed(new MaxAdapterError(-1, "Mock bidding fail"));
            return;
        }
        //********广告加载成功**********/
        filledTime = SystemClock.elapsedRealtime();
        AdxEventHandler.sendAdxMaxFill(adxInterstitial.getRequestId(), maxRequestId, (int) (filledTime - adxInterstitial.getLoadedTime()), adxInterstitial.getEcpm(),
                actualAdxSource, 1, maxAdUnitId, maxThirdPlacementId, adxInterstitial.getLoadedUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice, adxInterstitial.getAdNetworkName());
        log("Interstitial ad loaded");
        adxInterstitial.setAdapterListener(new InterstitialListener(listener));
        Bundle extraInfo = new Bundle();
        extraInfo.putString("creative_id", AdxBridge.generateCreateCreativeId(adxInterstitial));
        // Unlike a banner, the interstitial is not shown here; it waits in adxInterstitial for
        // showInterstitialAd.
        listener.onInterstitialAdLoaded(extraInfo);
    }

    @Override
    public final void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {

        // Cleared first so a reward earned by an earlier ad on this instance is not granted at the
        // next close.
        hasGrantedReward = false;
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        maxAdUnitId = parameters.getAdUnitId();
        log("Loading reward ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);
        // Format code 2 marks rewarded in the request, lookup and every later event.
        AdxEventHandler.sendAdxMaxRequest(maxRequestId, 2, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);

        if (!parameterVerified) {
            log("Reward ad failed to load, parameters error: " + serverParameters);
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (!AdxManager.instance().enabled) {
            log("Adx not enabled: failing reward ad load...");
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if (TextUtils.isEmpty(maxRequestId)) {
            log("Reward ad failed to load with error: max request id is empty");
            listener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }

        //*********请求广告**********/
        synchronized (MaxAdFormat.REWARDED) {
            // Lookup and lock are synchronized on MaxAdFormat.REWARDED, the same step the banner
            // and interstitial loads perform.
            adxReward = (AdxBaseReward) AdxManager.instance().findCacheAd(getExpectAdxSourceSet(), 2, floorPrice, maxPrice);
            if (adxReward != null) {
                adxReward.lockByMaxRequestId(maxRequestId);
            }
        }
        if (adxReward == null) {
            log("Reward ad failed to load with error: no cache");
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        log("Get cache reward for unitId: " + adxReward.requestUnitId);
        actualAdxSource = adxReward.adxSource;
        //*******模拟Bidding fail*******/
        if (AdxMocker.getIsMockBiddingFail(adxReward.requestUnitId)) {
            AdxUtils.log("Mock bidding fail");
            listener.onRewardedAdLoadFailed(new MaxAdapterError(-1, "Mock bidding fail"));
            return;
        }
        //********广告加载成功**********/
        filledTime = SystemClock.elapsedRealtime();
        AdxEventHandler.sendAdxMaxFill(adxReward.getRequestId(), maxRequestId, (int) (filledTime - adxReward.getLoadedTime()), adxReward.getEcpm(),
                actualAdxSource, 2, maxAdUnitId, maxThirdPlacementId, adxReward.getLoadedUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice, adxReward.getAdNetworkName());
        log("Reward ad loaded");
        adxReward.setAdapterListener(new RewardListener(listener));
        Bundle extraInfo = new Bundle();
        extraInfo.putString("creative_id", AdxBridge.generateCreateCreativeId(adxReward));
        // The ad is held in adxReward until showRewardedAd; RewardListener is already attached, so
        // reward and close callbacks arrive there.
        listener.onRewardedAdLoaded(extraInfo);
    }

    @Override
    protected void log(final String message) {
        // Each message is prefixed with the current source set, and getExpectAdxSourceSet is
        // called again on every log line.
        super.log("Current Sub Network: " + Arrays.toString(getExpectAdxSourceSet()) + ": " + message);
    }

    @Override
    protected void log(String message, Throwable throwable) {
        super.log("Current Sub Network: " + Arrays.toString(getExpectAdxSourceSet()) + ": " + message, throwable);
    }

    /**
     * A single hasShow flag covers all three formats: once any of them had an impression or show
     * failure, every held ad is destroyed; otherwise each is only unlocked. Each field is nulled
     * so a second call does nothing.
     */
    @Override
    public void onDestroy() {
        if (hasShow) {
            if (adxBanner != null) {
                adxBanner.destroy(false);
                adxBanner = null;
            }

            if (adxInterstitial != null) {
                adxInterstitial.destroy(false);
                adxInterstitial = null;
            }

            if (adxReward != null) {
                adxReward.destroy(false);
                adxReward = null;
            }
        } else {
            if (adxBanner != null) {
                adxBanner.unlock();
                adxBanner = null;
            }

            if (adxInterstitial != null) {
                adxInterstitial.unlock();
                adxInterstitial = null;
            }

            if (adxReward != null) {
                adxReward.unlock();
                adxReward = null;
            }

        }
    }

    @Override
    public final void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        // Works only after a successful load has set adxInterstitial. The MAX listener here is
        // used only for the not-ready failure, since display callbacks arrive through the
        // InterstitialListener attached at load.
        if (adxInterstitial != null) {
            log("Showing interstitial ad for unitId: " + adxInterstitial.requestUnitId + "...");
            initMaxScene(parameters);
            adxInterstitial.setScene(this.scene);
            adxInterstitial.show(activity);
        } else {
            log("Interstitial ad is not ready: " + parameters.getCustomParameters() + "...");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }

    @Override
    public final void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        // Same as the interstitial path: the scene is read from these parameters, and display,
        // reward and close callbacks go through the RewardListener attached at load.
        if (adxReward != null) {
            log("Showing reward ad for unitId: " + adxReward.requestUnitId + "...");
            initMaxScene(parameters);
            adxReward.setScene(this.scene);
            adxReward.show(activity);
        } else {
            log("Reward ad is not ready: " + parameters.getCustomParameters() + "...");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }
//endregion

    //region BannerListener
    private class BannerListener implements AdxBannerAdAdapterListener {
        /**
         * Forwards the cached banner's callbacks to the MAX listener given at load; the label is
         * used only in log text.
         */
        private final String adFormatLabel;
        private final MaxAdViewAdapterListener listener;

        public BannerListener(final String adFormatLabel, final MaxAdViewAdapterListener listener) {
            this.adFormatLabel = adFormatLabel;
            this.listener = listener;
        }

        @Override
        public void onAdxAdClicked() {
            log(adFormatLabel + " onAdClicked");
            listener.onAdViewAdClicked();
            if (adxBanner != null) {

                // Click delay is measured from impressionTime; if no impression was recorded the
                // field is still 0, so the value is the full elapsed realtime.
                AdxEventHandler.sendAdxClick(adxBanner.getRequestId(), maxRequestId, scene, SystemClock.elapsedRealtime() - impressionTime, actualAdxSource, 0, maxAdUnitId, maxThirdPlacementId, adxBanner.getLoadedUnitId(), adxBanner.getAdNetworkName());
            }
        }

        /**
         * Load results come from the adapter's own cache lookup, so the ad's own load callbacks
         * are ignored.
         */
        @Override
        public void onAdxAdLoaded() {

        }

        @Override
        public void onAdxAdLoadFailed(AdxError error) {

        }

        @Override
        public void onAdxAdImpression() {
            log(adFormatLabel + " onAdImpression");
            // Marks the adapter as shown so onDestroy destroys the banner instead of unlocking it.
            hasShow = true;
            impressionTime = SystemClock.elapsedRealtime();
            listener.onAdViewAdDisplayed();
            if (adxBanner != null) {

                // Impression latency is impression time minus fill time; for a banner this is the
                // delay between the show call at load and the impression.
                AdxEventHandler.sendAdxImp(adxBanner.getRequestId(), maxRequestId, scene, impressionTime - filledTime, adxBanner.getEcpm(), actualAdxSource, 0, maxAdUnitId, maxThirdPlacementId, adxBanner.getLoadedUnitId(), adxBanner.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdShowFailed(AdxError error) {
            log(adFormatLabel + " onAdShowFailed");
            // A show failure also counts as shown, so the failed ad is destroyed rather than
            // unlocked in onDestroy.
            hasShow = true;
            listener.onAdViewAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdxBannerExpanded() {
            log(adFormatLabel + " onAdViewAdExpanded");
            listener.onAdViewAdExpanded();
        }

        @Override
        public void onAdxBannerCollapsed() {
            log(adFormatLabel + " onAdViewAdCollapsed");
            listener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdxBannerHidden() {
            log(adFormatLabel + " onAdViewAdHidden");
            listener.onAdViewAdHidden();
        }
    }
    //endregion

    //region InterstitialListener
    private class InterstitialListener implements AdxInterstitialAdAdapterListener {

        /**
         * Forwards the cached interstitial's callbacks to the MAX listener captured at load.
         */
        private final MaxInterstitialAdapterListener listener;

        public InterstitialListener(final MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }


        @Override
        public void onAdxAdClicked() {
            log("Interstitial ad onAdClicked");
            listener.onInterstitialAdClicked();
            if (adxInterstitial != null) {
                AdxEventHandler.sendAdxClick(adxInterstitial.getRequestId(), maxRequestId, scene, SystemClock.elapsedRealtime() - impressionTime, actualAdxSource, 1, maxAdUnitId, maxThirdPlacementId, adxInterstitial.getLoadedUnitId(), adxInterstitial.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdLoaded() {

        }

        @Override
        public void onAdxAdLoadFailed(AdxError error) {

        }

        @Override
        public void onAdxAdClosed() {
            log("Interstitial ad onAdClosed");
            listener.onInterstitialAdHidden();
            if (adxInterstitial != null) {
                // Close event reports how long the ad stayed on screen after its impression.
                AdxEventHandler.sendAdxClose(adxInterstitial.getRequestId(), maxRequestId, scene, SystemClock.elapsedRealtime() - impressionTime, actualAdxSource, 1, maxAdUnitId, maxThirdPlacementId, adxInterstitial.getLoadedUnitId(), adxInterstitial.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdImpression() {
            log("Interstitial ad onAdImpression");
            // Sets the shared hasShow flag before telling MAX the ad was displayed.
            hasShow = true;
            impressionTime = SystemClock.elapsedRealtime();
            listener.onInterstitialAdDisplayed();
            if (adxInterstitial != null) {
                AdxEventHandler.sendAdxImp(adxInterstitial.getRequestId(), maxRequestId, scene, impressionTime - filledTime, adxInterstitial.getEcpm(), actualAdxSource, 1, maxAdUnitId, maxThirdPlacementId, adxInterstitial.getLoadedUnitId(), adxInterstitial.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdShowFailed(AdxError error) {
            log("Interstitial ad onAdShowFailed, errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg());
            // Failure counts as shown, so onDestroy destroys this interstitial instead of
            // unlocking it.
            hasShow = true;
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdxAdVideoStart() {
            // Video start and end are only logged, with no MAX callback or event.
            log("Interstitial ad onAdVideoStart");
        }

        @Override
        public void onAdxAdVideoEnd() {
            log("Interstitial ad onAdVideoEnd");
        }
    }
    //endregion

    //region Rewarded Listeners
    private class RewardListener implements AdxRewardAdAdapterListener {

        /**
         * Captured at load and used for every rewarded callback of the held ad.
         */
        MaxRewardedAdapterListener listener;

        public RewardListener(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdxAdLoaded() {

        }

        @Override
        public void onAdxAdLoadFailed(AdxError error) {

        }

        @Override
        public void onAdxAdClicked() {
            log("Rewarded onAdClicked");
            listener.onRewardedAdClicked();
            if (adxReward != null) {
                AdxEventHandler.sendAdxClick(adxReward.getRequestId(), maxRequestId, scene, SystemClock.elapsedRealtime() - impressionTime, actualAdxSource, 2, maxAdUnitId, maxThirdPlacementId, adxReward.getLoadedUnitId(), adxReward.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdClosed() {
            log("Rewarded ad video completed");
            // The reward is paid at close, before onRewardedAdHidden, when onAdxAdReward fired
            // earlier or the base class says to always reward; getReward comes from
            // MediationAdapterBase.
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                MaxReward reward = getReward();
                log("Rewarded user with reward: " + reward);
                listener.onUserRewarded(reward);
            }
            log("Rewarded onAdClosed");
            listener.onRewardedAdHidden();
            if (adxReward != null) {
                AdxEventHandler.sendAdxClose(adxReward.getRequestId(), maxRequestId, scene, SystemClock.elapsedRealtime() - impressionTime, actualAdxSource, 2, maxAdUnitId, maxThirdPlacementId, adxReward.getLoadedUnitId(), adxReward.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdImpression() {
            log("Rewarded onAdImpression");
            // Marks the adapter as shown, which makes onDestroy destroy adxReward.
            hasShow = true;
            impressionTime = SystemClock.elapsedRealtime();
            listener.onRewardedAdDisplayed();
            if (adxReward != null) {
                AdxEventHandler.sendAdxImp(adxReward.getRequestId(), maxRequestId, scene, impressionTime - filledTime, adxReward.getEcpm(), actualAdxSource, 2, maxAdUnitId, maxThirdPlacementId, adxReward.getLoadedUnitId(), adxReward.getAdNetworkName());
            }
        }

        @Override
        public void onAdxAdShowFailed(AdxError error) {
            log("Rewarded onAdVideoError");
            // Counted as shown so the failed rewarded ad is destroyed on destroy.
            hasShow = true;
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdxAdReward() {
            log("Rewarded onAdReward");
            // Only records the reward; the MAX reward callback is sent when the ad closes.
            hasGrantedReward = true;
        }

        @Override
        public void onAdxAdVideoStart() {
            log("Rewarded onAdVideoStart");
        }

        @Override
        public void onAdxAdVideoEnd() {
            log("Rewarded onAdVideoEnd");
        }

    }

    //endregion

}
