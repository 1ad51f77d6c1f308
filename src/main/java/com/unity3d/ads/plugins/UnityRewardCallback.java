/*
 * Rewarded-ad callbacks: every full-screen event plus OnUserEarnedReward, which carries the
 * placement's Reward and extra parameters.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

public interface UnityRewardCallback extends UnityFullScreenCallback {
    void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams);
}
