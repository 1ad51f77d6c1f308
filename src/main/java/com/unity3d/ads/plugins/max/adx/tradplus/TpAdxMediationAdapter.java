/*
 * Connects AppLovin MAX mediation to TradPlus ads that a cache managed by TradPlusManager has
 * already loaded. initialize starts the TradPlus SDK once for all adapter instances and keeps the
 * result in a static status. Each load call does the same steps: read the floor and max price from
 * the custom parameters, send a request event, run the checks, then ask the cache for an ad of
 * type 0 (banner), 1 (interstitial) or 2 (rewarded) in that price range. An ad that is found gets
 * a listener delegate and is locked to the MAX request id. The inner listeners turn TradPlus
 * callbacks into MAX callbacks and send impression, click and close events. onDestroy destroys the
 * clients if an impression happened and unlocks them if not.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;
import android.os.Bundle;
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
import com.tradplus.ads.base.TradPlus;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.unity3d.ads.plugins.max.ApplovinCfg;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type Tp adx mediation adapter.
 */
public final class TpAdxMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * AppLovin network name
     */
    public static final String NETWORK_NAME = "TpAdxCustomAdapter";
    /**
     * Keys that verifyCustomPrice reads from the server custom parameters bundle.
     */
    private static final String KEY_FLOOR_PRICE = "floor_price";
    private static final String KEY_MAX_PRICE = "max_price";

    /**
     * Static, so it is shared by every adapter instance; compareAndSet in initialize lets only the
     * first call start the SDK.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    private TradPlusInterstitialClient interstitialClient;
    private TradPlusRewardClient rewardClient;
    private TradPlusBannerClient bannerClient;
    /**
     * Set to true by RewardListener.onAdReward and checked in onAdClosed to decide whether
     * onUserRewarded is sent.
     */
    private boolean hasGrantedReward;
    /**
     * Static and null until the first initialize call. The load methods compare it with
     * INITIALIZED_SUCCESS, so a null, INITIALIZING or failed status makes a load fail with
     * NOT_INITIALIZED.
     */
    private static InitializationStatus initializationStatus;
    /**
     * Filled by initMaxRequestId. If the local extras never hold the key, it stays "" and every
     * load fails with INTERNAL_ERROR.
     */
    private String maxRequestId = "";
    private String maxAdUnitId = "";
    /**
     * The third-party placement id and the ad unit id are copied on each load and sent with every
     * request, fill, impression, click and close event.
     */
    private String maxThirdPlacementId = "";
    /**
     * Sentinel for a price that has not been parsed. It is also used as the error code of the mock
     * bidding failure.
     */
    private static final int INVALID_PRICE = -1;
    private double floorPrice = INVALID_PRICE;
    private double maxPrice = INVALID_PRICE;
    /**
     * Set only by verifyCustomPrice. Each load method stops with INVALID_CONFIGURATION while it is
     * false.
     */
    private boolean parameterVerified;
    /**
     * Show scene taken from the local extras at show time and sent with the impression, click and
     * close events.
     */
    private String scene = "";

    /**
     * Instantiates a new Tp adx mediation adapter.
     * @param sdk the sdk
     */
    public TpAdxMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
        hasGrantedReward = false;
        parameterVerified = false;
    }

    /**
     * If the key is absent, the earlier value is kept, which is "" on a new instance.
     */
    private void initMaxRequestId(MaxAdapterResponseParameters parameters) {
        Object maxRequestId = parameters.getLocalExtraParameters().get(ApplovinCfg.KEY_MAX_REQUEST_ID);
        if (maxRequestId != null){
            this.maxRequestId = maxRequestId.toString();
        }
    }

    /**
     * Called from the show methods, so the scene is the one given at show time, not at load time.
     */
    private void initMaxScene(MaxAdapterResponseParameters parameters) {
        Object maxScene = parameters.getLocalExtraParameters().get("show_scene");
        if (maxScene != null){
            this.scene = maxScene.toString();
        }
    }

    /**
     * Parses the price range. For example, floor 0.5 with no max gives maxPrice Double.MAX_VALUE
     * and the check passes; floor 2 with max 1 fails it. A price given as a String is not a
     * Number, so the method returns early.
     */
    private void verifyCustomPrice(Bundle customPriceBundle) {
        // With a null bundle nothing changes, so prices and parameterVerified keep their earlier
        // values.
        if(customPriceBundle != null) {
            Object floorPrice = customPriceBundle.get(KEY_FLOOR_PRICE);
            Object maxPrice = customPriceBundle.get(KEY_MAX_PRICE);
            if (floorPrice instanceof Number) {
                // toString then parse turns any Number subtype into a double, e.g. the Integer 3
                // becomes 3.0.
                this.floorPrice = Double.parseDouble(floorPrice.toString());
            } else {
                // A missing or non-numeric floor returns before parameterVerified is recomputed.
                return;
            }
            if (maxPrice instanceof Number) {
                this.maxPrice = Double.parseDouble(maxPrice.toString());
            } else if (maxPrice != null) {
                return;
            } else {
                // no upper bound configured
                this.maxPrice = Double.MAX_VALUE;
            }

            // The floor must be non-negative and strictly below the max, so a floor of 1.0 with a
            // max of 1.0 is rejected.
            parameterVerified = this.floorPrice >= 0 && this.floorPrice < this.maxPrice;
        }
    }

    /**
     * Gets adapter version.
     *
     * @return the adapter version
     */
    @Override
    public String getAdapterVersion() {
        // Adapter version is the TradPlus SDK version string with ".0" appended.
        return TradPlus.getTradPlusVersion() + ".0";
    }

    @Override
    public String getSdkVersion() {
        return TradPlus.getTradPlusVersion();
    }

    /**
     * initialize tp sdk
     *
     * @param parameters           the parameters
     * @param activity             the activity
     * @param onCompletionListener the completion listener
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity,
                                                final OnCompletionListener onCompletionListener) {
        // Only the first caller across all instances enters this branch. Later callers get the
        // current static status at once, which can still be INITIALIZING if the first init has not
        // finished.
        if (initialized.compareAndSet(false, true)) {
            log("Initializing TradPlus SDK");
            initializationStatus = InitializationStatus.INITIALIZING;
            final TradPlusManager.InitListener initListener = new TradPlusManager.InitListener() {
                @Override
                public void success() {
                    log("TradPlus SDK initialized");
                    initializationStatus = InitializationStatus.INITIALIZED_SUCCESS;
                    onCompletionListener.onCompletion(initializationStatus, null);
                    // The ad cache is set up only after a successful init, and only after MAX has
                    // received the completion callback.
                    TradPlusManager.instance().initCache();
                }

                @Override
                public void failed() {
                    log("TradPlus SDK initialize failed");
                    initializationStatus = InitializationStatus.INITIALIZED_FAILURE;
                    onCompletionListener.onCompletion(initializationStatus, null);
                }
            };
            TradPlusManager.instance().initialize(activity, initListener);
        } else {
            log("TradPlus SDK already initialized");
            // Repeat calls report the stored status instead of starting the SDK again.
            onCompletionListener.onCompletion(initializationStatus, null);
        }
    }

    /**
     * load ad view
     *
     * @param parameters   the parameters
     * @param maxAdFormat  the max ad format
     * @param activity     the activity
     * @param adViewListener the ad view listener
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, final MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener adViewListener) {
        // Fields are overwritten on every load, so the listeners always report the ids of the
        // latest load on this instance.
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        this.maxAdUnitId = parameters.getAdUnitId();
        log("Loading " + maxAdFormat.getLabel() + " ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);

        // The request event is sent before any check, so loads that later fail are reported too.
        // Double.MAX_VALUE, meaning no upper bound, is sent as -1, and format code 0 means banner.
        TradPlusEventHandler.sendTpxMaxRequest(maxRequestId, 0, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
        // Checks run in this order: price configuration, SDK init, ad format, request id; the
        // first failure is the one reported to MAX.
        if (!parameterVerified) {
            log(maxAdFormat.getLabel() + " ad failed to load, parameters error: " + serverParameters);
            adViewListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (initializationStatus != MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
            log("TradPlus not successfully initialized: failing " + maxAdFormat.getLabel() + "ad load...");
            adViewListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // Only MaxAdFormat.BANNER is served; any other ad view format fails with
        // INVALID_CONFIGURATION.
        if (maxAdFormat != MaxAdFormat.BANNER) {
            log(maxAdFormat.getLabel() + " ad failed to load with error: only support banner");
            adViewListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        if (TextUtils.isEmpty(maxRequestId)) {
            log(maxAdFormat.getLabel() + " ad failed to load with error: max request id is empty");
            adViewListener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }

        // Asks the cache for a type 0 ad priced between floorPrice and maxPrice; the callback gets
        // null when none is cached.
        TradPlusManager.instance().getCacheAd(0, floorPrice, maxPrice, ad -> {
            bannerClient = (TradPlusBannerClient) ad;
            if (bannerClient != null) {
                log("Get cache " + maxAdFormat.getLabel() + " ad for unitId: " + bannerClient.getRequestUnitId());
                // The fill event includes the cached ad's age in milliseconds, now minus its
                // loaded time, cast to int.
                TradPlusEventHandler.sendTpxMaxFill(bannerClient.getRequestId(), maxRequestId, (int) (System.currentTimeMillis() - bannerClient.getLoadedTime()), bannerClient.getEcpm(), 0, maxAdUnitId, maxThirdPlacementId, bannerClient.getRealUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
                // The delegate is installed before the MAX listener hears of the load, so display
                // and click callbacks reach BannerListener.
                bannerClient.setListenerDelegate(new TpAdxMediationAdapter.BannerListener(maxAdFormat.getLabel(), adViewListener));

                log(maxAdFormat.getLabel() + " ad loaded");

                // Locks the cached ad to this MAX request id. onDestroy later unlocks it if no
                // impression happened, or destroys it if one did.
                bannerClient.lock(maxRequestId);

                // On a mock bidding failure the ad stays locked and assigned to bannerClient, and
                // MAX gets a load failure with code -1.
                if (AdxUtils.getIsMockBiddingFail(bannerClient.getRequestUnitId())) {
                    TradPlusCfg.log("Mock bidding fail");
                    adViewListener.onAdViewAdLoadFailed(new MaxAdapterError(INVALID_PRICE, "Mock bidding fail"));
                    return;
                }

                Bundle extraInfo = new Bundle();
                // The creative id is built from the ad's eCPM, its real unit id and its request
                // unit id.
                extraInfo.putString("creative_id", TradPlusCfg.getCreateCreativeId(bannerClient.getEcpm(), bannerClient.getRealUnitId(), bannerClient.getRequestUnitId()));
                adViewListener.onAdViewAdLoaded(bannerClient.tpBanner, extraInfo);
                // Start time for the elapsed values in the impression and click events.
                filledTime = System.currentTimeMillis();
            } else {
                log(maxAdFormat.getLabel() + " ad failed to load with error: no cache");
                adViewListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        });
    }

    /**
     * load interstitial ad
     *
     * @param parameters                  the parameters
     * @param activity                      the activity
     * @param interstitialAdapterListener the interstitial adapter listener
     */
    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener interstitialAdapterListener) {
        // Same flow as loadAdViewAd but with type 1 and no ad format check.
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        this.maxAdUnitId = parameters.getAdUnitId();
        log("Loading interstitial ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);

        // Format code 1 means interstitial in the request, fill, impression, click and close
        // events.
        TradPlusEventHandler.sendTpxMaxRequest(maxRequestId, 1, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
        if (!parameterVerified) {
            log("Interstitial ad failed to load, parameters error: " + serverParameters);
            interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (initializationStatus != MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
            log("TradPlus not successfully initialized: failing interstitial ad load...");
            interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (TextUtils.isEmpty(maxRequestId)) {
            log("Interstitial ad failed to load with error: max request id is empty");
            interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }
        // The result is stored in interstitialClient, which showInterstitialAd and onDestroy read
        // later.
        TradPlusManager.instance().getCacheAd(1, floorPrice, maxPrice, ad -> {
            interstitialClient = (TradPlusInterstitialClient) ad;
            if (interstitialClient != null) {
                TradPlusEventHandler.sendTpxMaxFill(interstitialClient.getRequestId(), maxRequestId, (int) (System.currentTimeMillis() - interstitialClient.getLoadedTime()), interstitialClient.getEcpm(), 1, maxAdUnitId, maxThirdPlacementId, interstitialClient.getRealUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
                log("Get cache interstitial for unitId: " + interstitialClient.getRequestUnitId());
                interstitialClient.setListenerDelegate(new TpAdxMediationAdapter.InterstitialListener(interstitialAdapterListener));

                log("Interstitial ad loaded");
                // Locks the cached interstitial to this request until onDestroy destroys or
                // unlocks it.
                interstitialClient.lock(maxRequestId);

                // On a mock failure interstitialClient stays set, so a later showInterstitialAd
                // would still find it non-null.
                if (AdxUtils.getIsMockBiddingFail(interstitialClient.getRequestUnitId())) {
                    TradPlusCfg.log("Mock bidding fail");
                    interstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(INVALID_PRICE, "Mock bidding fail"));
                    return;
                }

                Bundle extraInfo = new Bundle();
                extraInfo.putString("creative_id", TradPlusCfg.getCreateCreativeId(interstitialClient.getEcpm(), interstitialClient.getRealUnitId(), interstitialClient.getRequestUnitId()));
                interstitialAdapterListener.onInterstitialAdLoaded(extraInfo);
                // Impression and click events measure time from this moment.
                filledTime = System.currentTimeMillis();
            } else
            {
                log("Interstitial ad failed to load with error: no cache");
                interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        });

    }

    /**
     * load reward video
     *
     * @param parameters            the parameters
     * @param activity                the activity
     * @param rewardedAdapterListener the rewarded adapter listener
     */
    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxRewardedAdapterListener rewardedAdapterListener) {
        // Same flow as loadInterstitialAd but with type 2 for rewarded ads.
        final Bundle serverParameters = parameters.getCustomParameters();
        maxThirdPlacementId = parameters.getThirdPartyAdPlacementId();
        this.maxAdUnitId = parameters.getAdUnitId();
        log("Loading reward ad for " + serverParameters);
        verifyCustomPrice(serverParameters);
        initMaxRequestId(parameters);

        // Format code 2 means rewarded in every event this adapter sends.
        TradPlusEventHandler.sendTpxMaxRequest(maxRequestId, 2, maxAdUnitId, maxThirdPlacementId, floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
        if (!parameterVerified) {
            log("Reward ad failed to load, parameters error: " + serverParameters);
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        if (initializationStatus != MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
            log("TradPlus not successfully initialized: failing reward ad load...");
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }
        if (TextUtils.isEmpty(maxRequestId)) {
            log("Reward ad failed to load with error: max request id is empty");
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return;
        }

        // The result is stored in rewardClient, which showRewardedAd and onDestroy read later.
        TradPlusManager.instance().getCacheAd(2, floorPrice, maxPrice, ad -> {
            rewardClient = (TradPlusRewardClient) ad;
            if (rewardClient != null) {
                log("Get cache reward for unitId: " + rewardClient.getRequestUnitId());
                TradPlusEventHandler.sendTpxMaxFill(rewardClient.getRequestId(), maxRequestId, (int) (System.currentTimeMillis() - rewardClient.getLoadedTime()), rewardClient.getEcpm(), 2, maxAdUnitId, maxThirdPlacementId, rewardClient.getRealUnitId(), floorPrice, maxPrice == Double.MAX_VALUE ? -1 : maxPrice);
                rewardClient.setListenerDelegate(new TpAdxMediationAdapter.RewardListener(rewardedAdapterListener));

                log("Reward ad loaded");
                // Locks the cached rewarded ad to this request until onDestroy releases it.
                rewardClient.lock(maxRequestId);

                if (AdxUtils.getIsMockBiddingFail(rewardClient.getRequestUnitId())) {
                    TradPlusCfg.log("Mock bidding fail");
                    rewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(INVALID_PRICE, "Mock bidding fail"));
                    return;
                }

                Bundle extraInfo = new Bundle();
                extraInfo.putString("creative_id", TradPlusCfg.getCreateCreativeId(rewardClient.getEcpm(), rewardClient.getRealUnitId(), rewardClient.getRequestUnitId()));
                rewardedAdapterListener.onRewardedAdLoaded(extraInfo);
                // Start time for the elapsed values in the rewarded impression and click events.
                filledTime = System.currentTimeMillis();
            } else
            {
                log("Reward ad failed to load with error: no cache");
                rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            }
        });

    }

    /**
     * destroy adapter
     */
    @Override
    public void onDestroy() {
        // hasShow is one flag for all three clients. It is set by any impression, video error or
        // banner show failure. When set, every client present is destroyed; otherwise each is only
        // unlocked. Each reference is then set to null.
        if (hasShow) {
            if (null != bannerClient) {
                bannerClient.destroy();
                bannerClient = null;
            }
            if (null != interstitialClient) {
                interstitialClient.destroy();
                interstitialClient = null;
            }
            if (null != rewardClient) {
                rewardClient.destroy();
                rewardClient = null;
            }
        } else {
            if (null != bannerClient) {
                bannerClient.unlock();
                bannerClient = null;
            }
            if (null != interstitialClient) {
                interstitialClient.unlock();
                interstitialClient = null;
            }
            if (null != rewardClient) {
                rewardClient.unlock();
                rewardClient = null;
            }
        }
    }

    /**
     * max show interstitial
     *
     * @param parameters                  the parameters
     * @param activity                      the activity
     * @param interstitialAdapterListener the interstitial adapter listener
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener interstitialAdapterListener) {
        // interstitialClient is non-null only after a load callback got a cached ad. Without one,
        // MAX gets AD_NOT_READY.
        if (interstitialClient != null) {
            log("Showing interstitial ad for unitId: " + interstitialClient.getRequestUnitId() + "...");
            initMaxScene(parameters);
            // The scene is read from the show parameters and passed to the client before show so
            // its events carry it.
            interstitialClient.setScene(scene);
            interstitialClient.show(activity);
        } else {
            log("Interstitial ad is not ready: " + parameters.getCustomParameters() + "...");
            interstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }

    /**
     * max show reward video
     *
     * @param parameters            the parameters
     * @param activity                the activity
     * @param rewardedAdapterListener the rewarded adapter listener
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener rewardedAdapterListener) {
        // Same as showInterstitialAd but for the rewarded client; without a loaded client MAX gets
        // AD_NOT_READY.
        if (rewardClient != null) {
            log("Showing reward ad for unitId: " + rewardClient.getRequestUnitId() + "...");
            initMaxScene(parameters);
            rewardClient.setScene(scene);
            rewardClient.show(activity);
        } else {
            log("Reward ad is not ready: " + parameters.getCustomParameters() + "...");
            rewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }

    /**
     * impressionTime is the start point for close event durations; filledTime is the start point
     * for impression and click events.
     */
    private long impressionTime;
    private long filledTime;
    /**
     * Read by onDestroy to choose between destroy and unlock.
     */
    private boolean hasShow;

    /**
     * Turns TradPlus rewarded callbacks into MaxRewardedAdapterListener calls and sends tracking
     * events with type 2.
     */
    private class RewardListener implements RewardAdListener {
        MaxRewardedAdapterListener listener;

        public RewardListener(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Load callbacks are empty because the ad was already loaded by the cache before this
         * delegate was set.
         */
        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
        }

        @Override
        public void onAdFailed(TPAdError error) {
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            log("Rewarded onAdImpression");
            // Marks the ad as shown so onDestroy destroys it instead of returning it to the cache.
            hasShow = true;
            // Start time for the duration sent in the close event.
            impressionTime = System.currentTimeMillis();
            listener.onRewardedAdDisplayed();

            // The event is sent only while rewardClient is still set; after onDestroy sets it to
            // null, no event is sent.
            if (TpAdxMediationAdapter.this.rewardClient != null){
                TradPlusEventHandler.sendTpxImp(TpAdxMediationAdapter.this.rewardClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        TpAdxMediationAdapter.this.rewardClient.getEcpm(), 2, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.rewardClient.getRealUnitId());
            }
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log("Rewarded onAdClicked");
            listener.onRewardedAdClicked();
            // The click event carries the time since the fill, not since the impression.
            if (TpAdxMediationAdapter.this.rewardClient != null){
                TradPlusEventHandler.sendTpxClick(TpAdxMediationAdapter.this.rewardClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        2, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.rewardClient.getRealUnitId());
            }
        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
            log("Rewarded onAdVideoError");
            // A video error also counts as shown, so onDestroy destroys the client instead of
            // unlocking it.
            hasShow = true;
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {
            log("Rewarded onAdVideoStart");
        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {
            log("Rewarded onAdVideoEnd");
        }

        @Override
        public void onAdReward(TPAdInfo adInfo) {
            log("Rewarded onAdReward");
            // Only records the reward here; the MAX reward callback is sent when the ad closes.
            hasGrantedReward = true;

        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log("Rewarded ad video completed");

            // The user is rewarded if TradPlus reported a reward or if the MAX configuration asks
            // to always reward. The reward comes from getReward in MediationAdapterBase.
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                MaxReward reward = getReward();
                log("Rewarded user with reward: " + reward);
                listener.onUserRewarded(reward);
            }

            log("Rewarded onAdClosed");

            // The hidden callback comes after any onUserRewarded call, so MAX gets the reward
            // before the close.
            listener.onRewardedAdHidden();
            if (TpAdxMediationAdapter.this.rewardClient != null){
                // The close event duration is measured from the impression time.
                TradPlusEventHandler.sendTpxClose(TpAdxMediationAdapter.this.rewardClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - impressionTime,
                        2, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.rewardClient.getRealUnitId());
            }
        }
    }


    /**
     * Turns TradPlus interstitial callbacks into MaxInterstitialAdapterListener calls and sends
     * tracking events with type 1.
     */
    private class InterstitialListener implements InterstitialAdListener {
        private final MaxInterstitialAdapterListener listener;

        public InterstitialListener(MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Empty because loading is handled by the cache before this delegate is attached.
         */
        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
        }

        @Override
        public void onAdFailed(TPAdError error) {
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            log("Interstitial ad onAdImpression");
            // Marks the ad as shown so onDestroy destroys it instead of unlocking it.
            hasShow = true;
            impressionTime = System.currentTimeMillis();
            listener.onInterstitialAdDisplayed();
            if (TpAdxMediationAdapter.this.interstitialClient != null){
                TradPlusEventHandler.sendTpxImp(TpAdxMediationAdapter.this.interstitialClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        TpAdxMediationAdapter.this.interstitialClient.getEcpm(), 1, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.interstitialClient.getRealUnitId());
            }
        }

        @Override
        public void onAdVideoError(TPAdInfo adInfo, TPAdError error) {
            log("Interstitial ad onAdVideoError, errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg() + ", adInfo=" + adInfo.toString());
            // A video error also counts as shown, as in RewardListener.
            hasShow = true;
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdVideoStart(TPAdInfo adInfo) {
            log("Interstitial ad onAdVideoStart");
        }

        @Override
        public void onAdVideoEnd(TPAdInfo adInfo) {
            log("Interstitial ad onAdVideoEnd");
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log("Interstitial ad onAdClicked");
            listener.onInterstitialAdClicked();
            // A click event is sent only while interstitialClient is still set.
            if (TpAdxMediationAdapter.this.interstitialClient != null){
                TradPlusEventHandler.sendTpxClick(TpAdxMediationAdapter.this.interstitialClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        1, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.interstitialClient.getRealUnitId());
            }
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log("Interstitial ad onAdClosed");
            listener.onInterstitialAdHidden();
            // The close event is skipped once onDestroy has cleared interstitialClient; the
            // duration is measured from the impression time.
            if (null != interstitialClient)
                TradPlusEventHandler.sendTpxClose(TpAdxMediationAdapter.this.interstitialClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - impressionTime,
                        1, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.interstitialClient.getRealUnitId());
        }
    }

    /**
     * Turns TradPlus banner callbacks into MaxAdViewAdapterListener calls and sends tracking
     * events with type 0.
     */
    private class BannerListener extends BannerAdListener {
        private final String adFormatLabel;
        private final MaxAdViewAdapterListener listener;

        public BannerListener(String adFormatLabel, MaxAdViewAdapterListener listener) {
            this.adFormatLabel = adFormatLabel;
            this.listener = listener;
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log(adFormatLabel + " onAdClicked");
            listener.onAdViewAdClicked();
            // The banner click event is sent only while bannerClient is still set.
            if (TpAdxMediationAdapter.this.bannerClient != null) {
                TradPlusEventHandler.sendTpxClick(TpAdxMediationAdapter.this.bannerClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        0, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.bannerClient.getRealUnitId());
            }
        }

        /**
         * When shows failed
         *
         * @param error  the error
         * @param adInfo the ad info
         */
        @Override
        public void onAdShowFailed(TPAdError error, TPAdInfo adInfo) {
            log(adFormatLabel + " onAdShowFailed");
            // A show failure counts as shown, so onDestroy destroys the banner instead of
            // unlocking it.
            hasShow = true;
            listener.onAdViewAdDisplayFailed(new MaxAdapterError(error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log(adFormatLabel + " onAdClosed");
            // A banner close is reported to MAX as a collapse of the ad view.
            listener.onAdViewAdCollapsed();
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            log(adFormatLabel + " onAdImpression");
            // Marks the banner as shown; no impressionTime is recorded because banners send no
            // close event.
            hasShow = true;
            listener.onAdViewAdDisplayed();
            if (TpAdxMediationAdapter.this.bannerClient != null) {
                TradPlusEventHandler.sendTpxImp(TpAdxMediationAdapter.this.bannerClient.getRequestId(),
                        TpAdxMediationAdapter.this.maxRequestId, TpAdxMediationAdapter.this.scene, System.currentTimeMillis() - filledTime,
                        TpAdxMediationAdapter.this.bannerClient.getEcpm(), 0, maxAdUnitId, maxThirdPlacementId, TpAdxMediationAdapter.this.bannerClient.getRealUnitId());
            }
        }

        /**
         * Refreshes are not reported to MAX.
         */
        @Override
        public void onBannerRefreshed() {

        }

        /**
         * Empty because the banner was already loaded by the cache before this delegate was
         * attached.
         */
        @Override
        public void onAdLoadFailed(TPAdError tpAdError) {
        }

        @Override
        public void onAdLoaded(TPAdInfo info) {
        }
    }
}
