/*
 * Adds the reward-earned event for rewarded fullscreen ads on top of fullscreen events.
 */
package com.unity3d.ads.plugins.max.adx.callback;

public interface AdxRewardAdAdapterListener extends AdxFullscreenAdAdapterListener {

    void onAdxAdReward();
}
