package com.unity3d.ads.plugins.transform;

public interface UnityAdLoadCallback2 {
    /**
     * adJson: the loaded ad as JSON.
     */
    void OnAdLoaded(String placementId, String adJson);

    /**
     * errorJson: the error as JSON (code, message, ...).
     */
    void OnAdFailedToLoad(String placementId, String errorJson);
}
