package com.unity3d.ads.plugins.transform;

/**
 * The interstitial callback that the game's C# side implements.
 */
public interface UnityInterstitialCallback2 extends UnityFullScreenCallback2 {
}
