/*
 * Rewarded client: the full-screen client contract with nothing added.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;

public interface IRewardClient extends IFullScreenClient {
}
