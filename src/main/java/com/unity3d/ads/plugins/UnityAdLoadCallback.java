/*
 * Told a placement's load result: the loaded ad, or the error.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityAdLoadCallback extends IUnityCallback {
    void OnAdLoaded(String placementId, IMediationAd mediationAd);

    void OnAdFailedToLoad(String placementId, IErrorClient errorClient);
}
