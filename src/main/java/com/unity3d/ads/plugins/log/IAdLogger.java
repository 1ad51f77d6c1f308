/*
 * Logging hooks for one ad client, made by create from the client and its RequestParams. The Call…
 * methods and the On…Request methods log what the client is asked to do. The other On… methods
 * mirror the Unity callback events, and the bidding methods share the signatures of
 * IBiddingAdClient and IAdNotifier. Each method takes the placement as adUnit.
 */
package com.unity3d.ads.plugins.log;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.Reward;

/**
 * Logs what an ad client is asked to do and what it reports.
 */
public interface IAdLogger {

    /**
     * Returns a new AdLogger on every call, bound to this client and request.
     */
    static IAdLogger create(IAdClient adClient, RequestParams requestParams) {
        return new AdLogger(adClient, requestParams);
    }

    void CallDestroyAd(String adUnit);

    void CallHideAd(String adUnit);

    void CallShowAd(String adUnit);

    void OnAdBiddingFailure(String adUnit, IErrorClient errorClient);

    void OnAdBiddingSuccess(String adUnit, IMediationAd mediationAd);

    void OnAdClicked(String adUnit, ExtraParams extraParams);

    void OnAdClosed(String adUnit, ExtraParams extraParams);

    void OnAdFailedToLoad(String adUnit, IErrorClient errorClient);

    void OnAdFailedToShow(String adUnit, IErrorClient errorClient);

    void OnAdImpression(String adUnit, ExtraParams extraParams);

    void OnAdLoaded(String adUnit, IMediationAd mediationAd);

    void OnAdPaid(String adUnit, AdValue adValue, ExtraParams extraParams);

    /**
     * Logs a banner load request with its size and position code (0 top through 6 center, as in
     * IBannerClient.load).
     */
    void OnBannerAdRequest(String adUnit, int width, int height, int bannerPosition);

    void OnBannerDetailClosed(String adUnit);

    void OnBannerDetailOpened(String adUnit);

    void OnFullScreenAdRequest(String adUnit);

    void OnUserEarnedReward(String adUnit, Reward reward, ExtraParams extraParams);

    void SetExtraParameter(String adUnit, String key, String value);

    /**
     * The only hook that returns a value, matching IBiddingAdClient's query.
     */
    boolean isInterceptAdCreativeRequest(String adUnit);

    void notifyLoadAdCreative(String adUnit);

    void notifyLoss(String adUnit);

    void notifyNotLoadAdCreative(String adUnit);

    void notifyWin(String adUnit);

    void setInterceptAdCreativeRequest(String adUnit, boolean isIntercept);
}
