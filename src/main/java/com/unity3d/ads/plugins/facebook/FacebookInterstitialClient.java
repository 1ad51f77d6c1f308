/*
 * Loads and shows a bidded Audience Network interstitial. loadImpl waits for the shared bidder
 * token from FacebookCfg, runs an interstitial auction through FacebookUtils and stores the
 * winning bid. Unless creative requests are intercepted, requestAdCreative then builds the
 * InterstitialAd and loads it with the bid payload. With interception on, an outside caller
 * continues through notifyLoadAdCreative or notifyNotLoadAdCreative, and notifyWin or notifyLoss
 * pass the auction result to the stored bid on a background executor. isReady and showImpl both
 * require the ad to be loaded and not invalidated, and every listener event is forwarded to
 * mUnityHandler by unit id.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.utils.AsyncTaskExecutor;

public class FacebookInterstitialClient extends BaseInterstitialClient implements IBiddingAdClient, IAdNotifier {

    /**
     * Ad built by the last creative request; null before any request and after destroy.
     */
    private InterstitialAd _interstitialAd;
    /**
     * Bid from the last successful auction, read by requestAdCreative, the load listener and the
     * win and loss notices.
     */
    private BidWithNotification mBidResponse;
    /**
     * When true, a won bid waits for notifyLoadAdCreative instead of loading at once.
     */
    private boolean isInterceptAdCreativeRequest;
    /**
     * Unit id from the last loadImpl call; the win and loss notices report this id, not their
     * argument.
     */
    private String mUnitId;

    public FacebookInterstitialClient(UnityInterstitialCallback2 callback) {
        super(FacebookCfg.sPlatform, callback);
    }

    @Override
    protected void loadImpl(Activity activity, final String unitId) {
        mUnitId = unitId;
        final FacebookAdBidFormat adBidFormat = FacebookAdBidFormat.INTERSTITIAL;
        Context context = PluginManager.getAppContext();
        // The callback runs at once with a cached token or after the pending fetch completes, on
        // the main thread in both cases.
        FacebookCfg.getDefault().retrieveToken(context,
                token -> {
            String partnerId = FacebookCfg.getDefault().getAppId();
            FacebookBidder bidder =
                    new FacebookBidder.Builder(partnerId, unitId, adBidFormat, token)
                            .setTestMode(FacebookCfg.getDefault().isTestMode())
                            .buildWithNotifier();

            FacebookUtils.retrieveBidWithNotificationCompleted(bidder,
                    new BidResponseCallback() {
                        @Override
                        public void handleBidResponse(BidWithNotification bid) {
                            mBidResponse = bid;
                            mUnityHandler.OnAdBiddingSuccess(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));

                            // With interception on, only bidding success is reported, and the
                            // stored bid waits for notifyLoadAdCreative or
                            // notifyNotLoadAdCreative.
                            if (!isInterceptAdCreativeRequest){
                                requestAdCreative(unitId);
                            }
                        }

                        @Override
                        public void handleBidResponseFailure(String error) {
                            // An auction failure ends this load: a bidding failure and a load
                            // failure are both reported with code -1 and the bidder's message.
                            ErrorClient errorClient = ErrorClient.create(-1,"get bidding token failed!{" + error + "}");
                            mUnityHandler.OnAdBiddingFailure(unitId, errorClient);
                            mUnityHandler.OnAdFailedToLoad(unitId, errorClient);
                        }
                    });
        });
    }

    private void requestAdCreative(String unitId) {
        // Without a stored bid, as when notifyLoadAdCreative comes before any auction has
        // succeeded, the load fails with the shared bid-null error.
        if (mBidResponse == null) {
            mUnityHandler.OnAdFailedToLoad(unitId, FacebookCfg.sBidResponseNullErrorClient);
            return;
        }

        String payload = mBidResponse.getPayload();
        String originalPlacementId = mBidResponse.getPlacementId();
        // FacebookUtils picks the requested placement from the unit id, the bid's placement and a
        // test placement derived from the unit id.
        String testPlacementId = FacebookUtils.getTestPlacementId(0,unitId);
        String targetPlacementId =
                FacebookUtils.selectRequestSdkPlacementId(unitId,originalPlacementId,testPlacementId);
        // The ad is built on the current activity, not on the activity passed to loadImpl.
        _interstitialAd =
                new InterstitialAd(PluginManager.getCurrentActivity(), targetPlacementId);

        _interstitialAd.loadAd(
                _interstitialAd
                        .buildLoadAdConfig()
                        .withBid(payload)
                        .withAdListener(
                                new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        mUnityHandler.OnAdClosed(unitId);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // Load errors keep the SDK's own error code and message.
                                        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.
                                                create(adError.getErrorCode(),adError.getErrorMessage()));
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // The reported revenue comes from the stored bid, not from
                                        // the loaded ad.
                                        mUnityHandler.OnAdLoaded(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        mUnityHandler.OnAdClicked(unitId);
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        mUnityHandler.OnAdImpression(unitId);
                                    }
                                })
                        .build());
    }

    @Override
    public boolean isReady(String unitId) {
        // An invalidated ad counts as not ready even when it is loaded.
        return _interstitialAd != null
                && _interstitialAd.isAdLoaded()
                && !_interstitialAd.isAdInvalidated();
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        // Only a loaded, valid ad is shown; an invalidated ad and a missing or unloaded ad each
        // fail with their own message.
        if (_interstitialAd != null && _interstitialAd.isAdLoaded()) {
            if (_interstitialAd.isAdInvalidated()) {
                mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1,
                        "interstitial ad is not valid."));
            } else {
                _interstitialAd.show();
            }
        } else {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1,
                    "interstitial ad is null or not loaded yet."));
        }
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        // A call made before any load, or a repeat call, returns without doing anything.
        if (_interstitialAd == null){
            return;
        }
        _interstitialAd.destroy();
        _interstitialAd = null;
    }

    @Override
    public void notifyLoadAdCreative(String unitId) {
        mUnityHandler.notifyLoadAdCreative(unitId);
        requestAdCreative(unitId);
    }

    @Override
    public void notifyLoss(String unitId) {
        mUnityHandler.notifyLoss(String.valueOf(mUnitId));
        if (null != mBidResponse){
            // The notice to the bid runs on the general executor, so the calling thread does not
            // wait for it.
            AsyncTaskExecutor.GENERAL_EXECUTOR.execute(
                    () -> mBidResponse.notifyLoss()
            );
        }
    }

    @Override
    public void notifyNotLoadAdCreative(String unitId) {
        mUnityHandler.notifyNotLoadAdCreative(unitId);
        // Declining the creative is reported to Unity as a load failure with code -1.
        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1,"notify not load ad creative"));
    }

    @Override
    public void notifyWin(String unitId) {
        mUnityHandler.notifyWin(String.valueOf(mUnitId));
        if (null != mBidResponse){
            AsyncTaskExecutor.GENERAL_EXECUTOR.execute(
                    () -> mBidResponse.notifyWin()
            );
        }
    }

    @Override
    public boolean isInterceptAdCreativeRequest(String unitId) {
        // The handler is told of the query, but the value returned is this client's own flag.
        mUnityHandler.isInterceptAdCreativeRequest(unitId);
        return isInterceptAdCreativeRequest;
    }

    @Override
    public void setInterceptAdCreativeRequest(String unitId, boolean isInterceptAdCreativeRequest) {
        mUnityHandler.setInterceptAdCreativeRequest(unitId, isInterceptAdCreativeRequest);
        this.isInterceptAdCreativeRequest = isInterceptAdCreativeRequest;
    }
}
