/*
 * Adapts the object-based banner, interstitial and reward callbacks onto a single IUnityCallback
 * that receives plain strings. Each event casts the wrapped callback to the matching listener
 * interface and forwards the ad id, turning error and ad objects into JSON via toJsonString. The
 * wrapped object must implement the listener interface of every event that actually fires, or the
 * cast throws ClassCastException.
 */
package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.UnityInterstitialCallback;
import com.unity3d.ads.plugins.UnityRewardCallback;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.base.Reward;

class UnityCallback2
        implements UnityBannerCallback, UnityInterstitialCallback, UnityRewardCallback {
    /**
     * Single target for every event; it is held as the base type and narrowed in each method.
     */
    private IUnityCallback mUnityCallback;

    public UnityCallback2(IUnityCallback callback) {
        mUnityCallback = callback;
    }

    /**
     * The error must be non-null because toJsonString is called on it directly; the same holds for
     * the ad object in the load and bidding events.
     */
    @Override
    public void OnAdBiddingFailure(String adId, IErrorClient error) {
        ((UnityAdBiddingCallback2) mUnityCallback).OnAdBiddingFailure(adId, error.toJsonString());
    }

    @Override
    public void OnAdBiddingSuccess(String adId, IMediationAd adContext) {
        ((UnityAdBiddingCallback2) mUnityCallback).OnAdBiddingSuccess(adId, adContext.toJsonString());
    }

    @Override
    public void OnAdClicked(String adId, ExtraParams extra) {
        ((UnityAdClickListener2) mUnityCallback).OnAdClicked(adId);
    }

    @Override
    public void OnAdClosed(String adId, ExtraParams extra) {
        ((IUnityAdCloseListener2) mUnityCallback).OnAdClosed(adId);
    }

    @Override
    public void OnAdFailedToLoad(String adId, IErrorClient error) {
        ((UnityAdLoadCallback2) mUnityCallback).OnAdFailedToLoad(adId, error.toJsonString());
    }

    @Override
    public void OnAdFailedToShow(String adId, IErrorClient error) {
        ((IUnityAdFailedToShowListener2) mUnityCallback).OnAdFailedToShow(adId, error.toJsonString());
    }

    @Override
    public void OnAdImpression(String adId, ExtraParams extra) {
        ((UnityAdImpressionCallback2) mUnityCallback).OnAdImpression(adId);
    }

    @Override
    public void OnAdLoaded(String adId, IMediationAd adContext) {
        ((UnityAdLoadCallback2) mUnityCallback).OnAdLoaded(adId, adContext.toJsonString());
    }

    /**
     * Splits AdValue into its value and currency code, and is the only event that forwards extra
     * params; a null extra is passed on as null.
     */
    @Override
    public void OnAdPaid(String adId, AdValue adValue, ExtraParams extra) {
        ((UnityAdPaidListener2) mUnityCallback).OnAdPaid(adId, adValue.getValue(),
                adValue.getCurrencyCode(), extra == null ? null : extra.toJsonString());
    }

    @Override
    public void OnBannerDetailClosed(String adId) {
        ((UnityBannerCallback2) mUnityCallback).OnBannerDetailClosed(adId);
    }

    @Override
    public void OnBannerDetailOpened(String adId) {
        ((UnityBannerCallback2) mUnityCallback).OnBannerDetailOpened(adId);
    }

    /**
     * Only the ad id is forwarded; the Reward and the extra params are dropped.
     */
    @Override
    public void OnUserEarnedReward(String adId, Reward reward, ExtraParams extra) {
        ((UnityRewardCallback2) mUnityCallback).OnUserEarnedReward(adId);
    }
}
