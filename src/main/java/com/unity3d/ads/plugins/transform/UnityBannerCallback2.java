package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.base.IUnityCallback;

/**
 * The banner callback that the game's C# side implements.
 */
public interface UnityBannerCallback2 extends IUnityCallback, UnityAdLoadCallback2,
        UnityAdImpressionCallback2, UnityAdClickListener2, UnityAdPaidListener2, UnityAdBiddingCallback2 {
    void OnBannerDetailOpened(String placementId);

    void OnBannerDetailClosed(String placementId);
}
