/*
 * Loads a bidded Audience Network banner in two stages. First, loadBannerImpl records the unit,
 * size and view callback, waits for the shared bidder token from FacebookCfg, picks a bid format
 * from the size and runs an auction through FacebookUtils. A successful bid is kept in
 * mBidResponse and reported. Unless creative requests are intercepted, requestAdCreative then
 * builds the AdView, hands it to the stored callback and loads it with the bid payload. With
 * interception on, an outside caller finishes the flow through notifyLoadAdCreative or
 * notifyNotLoadAdCreative and reports the auction result through notifyWin or notifyLoss, which
 * act on the last stored bid.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.L;

public class FacebookBannerClient extends BaseBannerClient implements IBiddingAdClient, IAdNotifier {
    /**
     * Current banner view; replaced on each creative request and set to null after destroy.
     */
    private AdView mAdView;
    /**
     * Bid from the last successful auction; requestAdCreative, notifyWin and notifyLoss read it,
     * and only a new successful bid replaces it.
     */
    private BidWithNotification mBidResponse;
    private AdSize mAdSize;
    /**
     * When true, a successful bid does not load the creative; loading waits for
     * notifyLoadAdCreative.
     */
    private boolean isInterceptAdCreativeRequest;
    private String mUnitId;
    /**
     * View callback from the latest loadBannerImpl call; it receives the AdView before the view
     * finishes loading.
     */
    private QueryCallback mCallback;

    public FacebookBannerClient(UnityBannerCallback2 callback) {
        super(FacebookCfg.sPlatform, callback);
    }

    /**
     * Fails the load with the shared bid-null error when no bid is stored, for example when
     * notifyLoadAdCreative runs before any auction has succeeded.
     */
    private void requestAdCreative(String unitId) {
        if (mBidResponse == null) {
            mUnityHandler.OnAdFailedToLoad(unitId, FacebookCfg.sBidResponseNullErrorClient);
            return;
        }

        String originalPlacementId = mBidResponse.getPlacementId();
        String testPlacementId = FacebookUtils.getTestPlacementId(0,originalPlacementId);
        String targetPlacementId = FacebookUtils.selectRequestSdkPlacementId(originalPlacementId,originalPlacementId,testPlacementId);
        L.i("Facebook HandleBidResponse :placementId{" + originalPlacementId + "},testId{"
                + testPlacementId + "},targetId{" + targetPlacementId + "}");
        // The view is built on the current activity and passed to the caller at once, so the
        // caller holds it before onAdLoaded or onError fires.
        mAdView = new AdView(PluginManager.getCurrentActivity(), targetPlacementId, mAdSize);
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mCallback.onResult(mAdView);

        final String payload = mBidResponse.getPayload();
        // Loading with the bid payload ties this request to the winning bid; the revenue reported
        // in onAdLoaded is read from that same stored bid.
        AdView.AdViewLoadConfig loadAdConfig = mAdView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                mUnityHandler.OnAdLoaded(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(adError.getErrorCode(),
                        adError.getErrorMessage()));
            }

            @Override
            public void onAdClicked(Ad ad) {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                mUnityHandler.OnAdImpression(unitId);
            }
        }).withBid(payload).build();
        mAdView.loadAd(loadAdConfig);
    }

    @Override
    protected void onBannerShown(String unitId) {

    }

    @Override
    protected void loadBannerImpl(Activity activity, String unitId, int width, int height,
                                  int position, QueryCallback<View> callback) {
        mUnitId = unitId;
        // The size is mapped once here and reused for both the bid format and the AdView; for
        // example 728x90 gives BANNER_HEIGHT_90.
        mAdSize = FacebookCfg.getAdSize(width, height);
        this.mCallback = callback;

        // The old view is released before a new auction starts, so only the newest request keeps a
        // live view.
        if (mAdView != null){
            mAdView.destroy();
            mAdView = null;
        }
        Context context = PluginManager.getAppContext();
        // The token callback runs right away when a token is cached, or later once FacebookCfg
        // finishes fetching one.
        FacebookCfg.getDefault().retrieveToken(context,
                token -> {
                    String partnerId = FacebookCfg.getDefault().getAppId();
                    FacebookAdBidFormat adBidFormat;
                    // The bid format follows the mapped AdSize; any size not listed here falls
                    // back to BANNER_HEIGHT_50.
                    if (mAdSize == AdSize.BANNER_320_50){
                        adBidFormat = FacebookAdBidFormat.BANNER_320_50;
                    } else if (mAdSize == AdSize.BANNER_HEIGHT_50){
                        adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_50;
                    } else if (mAdSize == AdSize.BANNER_HEIGHT_90){
                        adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_90;
                    } else if (mAdSize == AdSize.RECTANGLE_HEIGHT_250){
                        adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_250;
                    } else {
                        adBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_50;
                    }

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
                            // A failed auction ends this load: both a bidding failure and a load
                            // failure are reported with the same error, code -1.
                            ErrorClient errorClient = ErrorClient.create(-1,"get bidding token failed!{" + error + "}");
                            mUnityHandler.OnAdBiddingFailure(unitId, errorClient);
                            mUnityHandler.OnAdFailedToLoad(unitId, errorClient);
                        }
                    });
            });
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        // A call made before any load, or a repeat call, returns without doing anything.
        if (mAdView == null){
            return;
        }

        mAdView.destroy();
        mAdView = null;
    }

    @Override
    protected void onBannerHidden(String unitId) {

    }

    @Override
    public void notifyLoadAdCreative(String unitId) {
        mUnityHandler.notifyLoadAdCreative(unitId);
        // Loads from the bid stored by the last auction; without one, the load fails with the
        // bid-null error.
        requestAdCreative(unitId);
    }

    @Override
    public void notifyLoss(String unitId) {
        // The handler gets the unit id stored by the last load rather than the argument, and
        // String.valueOf turns a null id into the text null; the bid notice goes out only if an
        // auction has succeeded.
        mUnityHandler.notifyLoss(String.valueOf(mUnitId));
        if (null != mBidResponse){
            mBidResponse.notifyLoss();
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
            mBidResponse.notifyWin();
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
