/*
 * Loads and shows a bidding-based Facebook rewarded video for one unit, reporting each stage to
 * mUnityHandler. loadImpl fetches a bidder token, builds a FacebookBidder and retrieves a bid,
 * which it stores in mBidResponse. Unless interception is on, the bid immediately drives
 * requestAdCreative. With interception on, the ad waits for notifyLoadAdCreative (load it) or
 * notifyNotLoadAdCreative (report a load failure). requestAdCreative builds a fresh
 * RewardedVideoAd from the bid payload and forwards its listener events. notifyWin/notifyLoss pass
 * the auction result to the stored bid, and showImpl plays the ad only when it is loaded and still
 * valid.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.reward.BaseRewardClient;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

public class FacebookRewardClient extends BaseRewardClient implements IBiddingAdClient, IAdNotifier {

    /**
     * Latest bid from loadImpl, read by requestAdCreative, revenue reporting and win/loss
     * notification; while null, requestAdCreative fails with sBidResponseNullErrorClient.
     */
    private BidWithNotification mBidResponse;
    /**
     * When true, a successful bid only reports bidding success and leaves loading the creative to
     * notifyLoadAdCreative or notifyNotLoadAdCreative; this one flag covers every unit this client
     * handles.
     */
    private boolean isInterceptAdCreativeRequest;
    /**
     * Replaced by each requestAdCreative call and nulled by destroyInternalImpl; isReady and
     * showImpl read it.
     */
    private RewardedVideoAd mRewardAd;
    /**
     * Unit of the most recent loadImpl call, which notifyWin and notifyLoss report instead of
     * their own argument.
     */
    private String mUnitId;
    /**
     * Set by the first impression callback and cleared for each new ad, so at most one impression
     * per ad is forwarded.
     */
    private boolean isImpressionCalled;

    public FacebookRewardClient(UnityRewardCallback2 callback) {
        super(FacebookCfg.sPlatform, callback);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        // The null check makes repeated destroy calls, or a destroy before any creative request, a
        // no-op.
        if (mRewardAd == null) {
            return;
        }
        mRewardAd.destroy();
        mRewardAd = null;
    }


    @Override
    public boolean isInterceptAdCreativeRequest(final String unitId) {
        // The answer comes from the local flag set in setInterceptAdCreativeRequest, not from the
        // handler call.
        mUnityHandler.isInterceptAdCreativeRequest(unitId);
        return isInterceptAdCreativeRequest;
    }

    @Override
    public boolean isReady(String unitId) {
        // Checks the same two ad conditions that showImpl rejects separately, so true here means a
        // show attempt will reach mRewardAd.show().
        return mRewardAd != null && mRewardAd.isAdLoaded() && !mRewardAd.isAdInvalidated();
    }

    @Override
    protected void loadImpl(final Activity currentActivity, final String unitId) {
        mUnitId = unitId;
        final FacebookAdBidFormat bidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
        final Context context = PluginManager.getAppContext();
        // Every later step runs inside the token callback, so nothing reaches the handler until a
        // token arrives. Test mode on the bidder follows FacebookCfg at the moment the token
        // returns.
        FacebookCfg.getDefault().retrieveToken(context, token -> {
            String appId = FacebookCfg.getDefault().getAppId();
            final BidderWithNotifier bidder = new FacebookBidder.Builder(appId,
                    unitId, bidFormat, token)
                    .setTestMode(FacebookCfg.getDefault().isTestMode())
                    .buildWithNotifier();
            FacebookUtils.retrieveBidWithNotificationCompleted(bidder, new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidResponse) {
                    // Stored before anything is reported, so the revenue value and any
                    // requestAdCreative triggered below read this bid rather than an older one.
                    mBidResponse = bidResponse;
                    mUnityHandler.OnAdBiddingSuccess(unitId,
                            new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));
                    if (!isInterceptAdCreativeRequest) {
                        requestAdCreative(unitId);
                    }
                }

                @Override
                public void handleBidResponseFailure(String errorMsg) {
                    // A failed bid is reported both as a bidding failure and as a load failure, so
                    // a caller waiting on the load still gets a terminal event.
                    ErrorClient error = ErrorClient.create(-1,
                            "get bidding token failed!{" + errorMsg + "}");
                    mUnityHandler.OnAdBiddingFailure(unitId, error);
                    mUnityHandler.OnAdFailedToLoad(unitId, error);
                }
            });
        });
    }

    @Override
    public void notifyLoadAdCreative(final String unitId) {
        mUnityHandler.notifyLoadAdCreative(unitId);
        // Relies on mBidResponse from an earlier successful bid; without one this reports a load
        // failure.
        requestAdCreative(unitId);
    }


    @Override
    public void notifyLoss(String unitId) {
        mUnityHandler.notifyLoss(String.valueOf(mUnitId));
        if (mBidResponse != null) {
            mBidResponse.notifyLoss();
        }
    }

    @Override
    public void notifyNotLoadAdCreative(String unitId) {
        mUnityHandler.notifyNotLoadAdCreative(unitId);
        // Declining the creative ends the load as a failure for the caller.
        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "notify not load ad creative"));
    }

    @Override
    public void notifyWin(String unitId) {
        mUnityHandler.notifyWin(String.valueOf(mUnitId));
        if (mBidResponse != null) {
            mBidResponse.notifyWin();
        }
    }

    private void requestAdCreative(final String unitId) {
        if (mBidResponse == null) {
            // Guards creative requests made before any bid succeeded, for example
            // notifyLoadAdCreative called too early.
            mUnityHandler.OnAdFailedToLoad(unitId, FacebookCfg.sBidResponseNullErrorClient);
            return;
        }

        String adm = mBidResponse.getPayload();
        // Ad type 2 selects the video test prefix, e.g. unit "123" becomes
        // "VID_HD_9_16_39S_APP_INSTALL#123". selectRequestSdkPlacementId uses that value only in
        // test mode when the bid has no placement id.
        String fbPlaceId = FacebookUtils.getTestPlacementId(2, unitId);
        String selectPlaceId = FacebookUtils.selectRequestSdkPlacementId(unitId, mBidResponse.getPlacementId(), fbPlaceId);
        mRewardAd = new RewardedVideoAd(PluginManager.getCurrentActivity(), selectPlaceId);
        // Reset for each new ad so that ad's first impression is forwarded, even if an earlier ad
        // already logged one.
        isImpressionCalled = false;
        mRewardAd.loadAd(
                mRewardAd.buildLoadAdConfig()
                        .withBid(adm)
                        .withAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                                mUnityHandler.OnAdFailedToLoad(unitId,
                                        ErrorClient.create(adError.getErrorCode(), adError.getErrorMessage()));
                            }

                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {
                                // Revenue is recomputed from the stored bid, e.g. price 250 gives
                                // 2.5, or -1 if the bid is null.
                                mUnityHandler.OnAdLoaded(unitId,
                                        new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));
                            }

                            @Override
                            public void onAdClicked(com.facebook.ads.Ad ad) {
                                mUnityHandler.OnAdClicked(unitId);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                if (isImpressionCalled) {
                                    return;
                                }
                                mUnityHandler.OnAdImpression(unitId);
                                isImpressionCalled = true;
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                // The reward carries no amount or type from the ad; a default
                                // Reward is sent whenever the video completes.
                                mUnityHandler.OnUserEarnedReward(unitId, new Reward());
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                mUnityHandler.OnAdClosed(unitId);
                            }
                        })
                        .build());
    }

    @Override
    public void setInterceptAdCreativeRequest(String unitId, boolean isInterceptAdCreativeRequest) {
        // Only affects bids that arrive after this call; a bid already handled has already
        // requested or skipped its creative.
        mUnityHandler.setInterceptAdCreativeRequest(unitId, isInterceptAdCreativeRequest);
        this.isInterceptAdCreativeRequest = isInterceptAdCreativeRequest;
    }

    @Override
    protected void showImpl(Activity currentActivity, String unitId) {
        // Checked before invalidation so a missing ad and an unloaded ad share one error message,
        // and isAdInvalidated is never called on null.
        if (mRewardAd == null || !mRewardAd.isAdLoaded()) {
            mUnityHandler.OnAdFailedToShow(unitId,
                    ErrorClient.create(-1, "reward ad is null or not loaded yet."));
            return;
        }

        if (mRewardAd.isAdInvalidated()) {
            mUnityHandler.OnAdFailedToShow(unitId,
                    ErrorClient.create(-1, "reward ad is not valid."));
            return;
        }
        mRewardAd.show();
    }

}
