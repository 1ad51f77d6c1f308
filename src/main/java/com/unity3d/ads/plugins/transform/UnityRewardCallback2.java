package com.unity3d.ads.plugins.transform;

/**
 * The rewarded-ad callback that the game's C# side implements.
 */
public interface UnityRewardCallback2 extends UnityFullScreenCallback2 {
    void OnUserEarnedReward(String placementId);
}
