/*
 * Told a placement's bid outcome: the ad on success, or the error.
 */
package com.unity3d.ads.plugins;

public interface UnityAdBiddingCallback {
    void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd);

    void OnAdBiddingFailure(String placementId, IErrorClient errorClient);
}
