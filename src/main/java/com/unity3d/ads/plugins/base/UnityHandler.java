/*
 * Relays ad lifecycle events from an ad client to a Unity-side callback and to a logger. Each
 * event method first reports to the IAdLogger built from the client and request params, then, if a
 * callback exists and the client is not destroyed, hands the matching callback method to
 * UnityMainHandler to run on the Unity main thread. Flags filter events: load results pass once
 * unless the client is single or the format is 0, bidding results pass once, and format-0
 * impressions pass only after CallShowAd. The Call and notify methods only log.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.UnityAdBiddingCallback;
import com.unity3d.ads.plugins.UnityAdClickListener;
import com.unity3d.ads.plugins.UnityAdImpressionCallback;
import com.unity3d.ads.plugins.UnityAdLoadCallback;
import com.unity3d.ads.plugins.UnityAdPaidListener;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.UnityInterstitialCallback;
import com.unity3d.ads.plugins.UnityRewardCallback;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.log.IAdLogger;

public final class UnityHandler implements UnityBannerCallback, UnityInterstitialCallback, UnityRewardCallback, IBiddingAdClient {

    /**
     * Cast to the callback interface matching each event, so it must implement every interface
     * whose events reach this handler.
     */
    private IUnityCallback mCallback;
    /**
     * Once this client reports destroyed, events are still logged but no longer delivered to the
     * callback.
     */
    private IAdClient mAdClient;
    private IAdLogger mAdLogger;
    private RequestParams mReqParams;
    /**
     * Computed once at construction; one of the two conditions that let load results repeat.
     */
    private boolean isSingleAdClient;
    /**
     * Shared by load success and failure, so after OnAdLoaded a later OnAdFailedToLoad is dropped
     * unless repeats are allowed.
     */
    private boolean hasLoadResultCallback;
    /**
     * Shared by bidding success and failure and never cleared, so each handler delivers at most
     * one bidding result.
     */
    private boolean hasBiddingResultCallback;
    /**
     * Set by CallShowAd and never cleared; it gates impressions for format 0 only.
     */
    private boolean isShowAdInvoke;

    public UnityHandler(IAdClient adClient, RequestParams reqParams, IUnityCallback callback) {
        mAdClient = adClient;
        mReqParams = reqParams;
        mCallback = callback;
        mAdLogger = IAdLogger.create(adClient, reqParams);
        isSingleAdClient = adClient instanceof ISingleAdClient;
    }

    // Ad format 0 may report load results more than once
    private boolean allowLoadCallbackMultiple() {
        // Single-ad clients also bypass the once-only load check.
        return isSingleAdClient || mReqParams.mAdFormat == 0;
    }

    @Override
    public void OnAdLoaded(String placementId, IMediationAd mediationAd) {
        // Example: a non-single client with format 1 that loads and then fails logs and delivers
        // only the load; the failure is neither logged nor delivered.
        if (!hasLoadResultCallback || allowLoadCallbackMultiple()) {
            mAdLogger.OnAdLoaded(placementId, mediationAd);
            hasLoadResultCallback = true;
            // The destroyed check runs before the task is handed to UnityMainHandler, not inside
            // the task itself.
            if (mCallback != null && !mAdClient.isDestroyed()) {
                UnityMainHandler.runOnUnityMainThread(() -> {
                    ((UnityAdLoadCallback) mCallback).OnAdLoaded(placementId, mediationAd);
                });
            }
        }
    }

    @Override
    public void OnAdFailedToLoad(String placementId, IErrorClient errorClient) {
        if (!hasLoadResultCallback || allowLoadCallbackMultiple()) {
            mAdLogger.OnAdFailedToLoad(placementId, errorClient);
            hasLoadResultCallback = true;
            if (mCallback != null && !mAdClient.isDestroyed()) {
                UnityMainHandler.runOnUnityMainThread(() -> {
                    ((UnityAdLoadCallback) mCallback).OnAdFailedToLoad(placementId, errorClient);
                });
            }
        }
    }

    /**
     * The overloads without ExtraParams pass null through to the full form.
     */
    public void OnAdImpression(String placementId) {
        OnAdImpression(placementId, null);
    }

    @Override
    public void OnAdImpression(String placementId, ExtraParams extraParams) {
        // Format-0 impressions that arrive before CallShowAd are dropped without logging; other
        // formats always pass.
        if (mReqParams.mAdFormat != 0 || isShowAdInvoke) {
            mAdLogger.OnAdImpression(placementId, extraParams);
            if (mCallback != null && !mAdClient.isDestroyed()) {
                UnityMainHandler.runOnUnityMainThread(() -> {
                    ((UnityAdImpressionCallback) mCallback).OnAdImpression(placementId, extraParams);
                });
            }
        }
    }

    @Override
    public void OnAdFailedToShow(String placementId, IErrorClient errorClient) {
        // Show failures, clicks, payments, closes, banner detail and reward events have no repeat
        // flag: every call is logged and, when the callback and client state allow, delivered.
        mAdLogger.OnAdFailedToShow(placementId, errorClient);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityFullScreenCallback) mCallback).OnAdFailedToShow(placementId, errorClient);
            });
        }
    }

    public void OnAdClicked(String placementId) {
        OnAdClicked(placementId, null);
    }

    @Override
    public void OnAdClicked(String placementId, ExtraParams extraParams) {
        mAdLogger.OnAdClicked(placementId, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityAdClickListener) mCallback).OnAdClicked(placementId, extraParams);
            });
        }
    }

    @Override
    public void OnAdPaid(String placementId, AdValue value, ExtraParams extraParams) {
        mAdLogger.OnAdPaid(placementId, value, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityAdPaidListener) mCallback).OnAdPaid(placementId, value, extraParams);
            });
        }
    }

    public void OnAdPaid(String placementId, AdValue value) {
        OnAdPaid(placementId, value, null);
    }

    public void OnAdClosed(String placementId) {
        OnAdClosed(placementId, null);
    }

    @Override
    public void OnAdClosed(String placementId, ExtraParams extraParams) {
        mAdLogger.OnAdClosed(placementId, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityFullScreenCallback) mCallback).OnAdClosed(placementId, extraParams);
            });
        }
    }

    @Override
    public void OnBannerDetailOpened(String placementId) {
        mAdLogger.OnBannerDetailOpened(placementId);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityBannerCallback) mCallback).OnBannerDetailOpened(placementId);
            });
        }
    }

    @Override
    public void OnBannerDetailClosed(String placementId) {
        mAdLogger.OnBannerDetailClosed(placementId);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityBannerCallback) mCallback).OnBannerDetailClosed(placementId);
            });
        }
    }

    @Override
    public void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams) {
        mAdLogger.OnUserEarnedReward(placementId, reward, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            UnityMainHandler.runOnUnityMainThread(() -> {
                ((UnityRewardCallback) mCallback).OnUserEarnedReward(placementId, reward, extraParams);
            });
        }
    }

    public void OnUserEarnedReward(String placementId, Reward reward) {
        OnUserEarnedReward(placementId, reward, null);
    }

    @Override
    public void setInterceptAdCreativeRequest(String placementId, boolean enabled) {
        mAdLogger.setInterceptAdCreativeRequest(placementId, enabled);
    }

    @Override
    public boolean isInterceptAdCreativeRequest(String placementId) {
        mAdLogger.isInterceptAdCreativeRequest(placementId);
        return false;
    }

    @Override
    public void notifyLoadAdCreative(String placementId) {
        mAdLogger.notifyLoadAdCreative(placementId);
    }

    @Override
    public void notifyNotLoadAdCreative(String placementId) {
        mAdLogger.notifyNotLoadAdCreative(placementId);
    }

    @Override
    public void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd) {
        // The flag is set before logging, so any later bidding result, success or failure, is
        // ignored entirely, logging included.
        if (!hasBiddingResultCallback) {
            hasBiddingResultCallback = true;
            mAdLogger.OnAdBiddingSuccess(placementId, mediationAd);
            if (mCallback != null && !mAdClient.isDestroyed()) {
                UnityMainHandler.runOnUnityMainThread(() -> {
                    ((UnityAdBiddingCallback) mCallback).OnAdBiddingSuccess(placementId, mediationAd);
                });
            }
        }
    }

    @Override
    public void OnAdBiddingFailure(String placementId, IErrorClient errorClient) {
        if (!hasBiddingResultCallback) {
            hasBiddingResultCallback = true;
            mAdLogger.OnAdBiddingFailure(placementId, errorClient);
            if (mCallback != null && !mAdClient.isDestroyed()) {
                UnityMainHandler.runOnUnityMainThread(() -> {
                    ((UnityAdBiddingCallback) mCallback).OnAdBiddingFailure(placementId, errorClient);
                });
            }
        }
    }

    /**
     * Request, show, hide, destroy, win, loss and extra-parameter calls reach only the logger; no
     * Unity callback is posted for them.
     */
    public void CallBannerAdRequest(String placementId, int width, int height, int position) {
        mAdLogger.OnBannerAdRequest(placementId, width, height, position);
    }

    public void CallFullScreenAdRequest(String placementId) {
        mAdLogger.OnFullScreenAdRequest(placementId);
    }


    /**
     * Recording the show call lets later format-0 impressions through OnAdImpression.
     */
    public void CallShowAd(String placementId) {
        isShowAdInvoke = true;
        mAdLogger.CallShowAd(placementId);
    }

    public void CallHideAd(String placementId) {
        mAdLogger.CallHideAd(placementId);
    }

    public void CallDestroyAd(String placementId) {
        mAdLogger.CallDestroyAd(placementId);
    }

    public void notifyWin(String placementId) {
        mAdLogger.notifyWin(placementId);
    }

    public void notifyLoss(String placementId) {
        mAdLogger.notifyLoss(placementId);
    }

    /**
     * Goes only to the logger and does not write into BaseAdClient's per-placement extra-parameter
     * map.
     */
    public void SetExtraParameter(String placementId, String key, String value) {
        mAdLogger.SetExtraParameter(placementId, key, value);
    }

}
