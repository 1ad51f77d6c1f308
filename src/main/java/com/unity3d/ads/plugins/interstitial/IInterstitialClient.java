/*
 * Interstitial client: the full-screen client contract with nothing added.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;

public interface IInterstitialClient extends IFullScreenClient {
}
