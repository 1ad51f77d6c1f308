/*
 * String-based bid outcome: the ad, or the error, as JSON.
 */
package com.unity3d.ads.plugins.transform;

public interface UnityAdBiddingCallback2 {
    void OnAdBiddingSuccess(String placementId, String adJson);

    void OnAdBiddingFailure(String placementId, String errorJson);
}
