/*
 * Interstitial callbacks: exactly the full-screen events, with nothing added.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

public interface UnityInterstitialCallback extends UnityFullScreenCallback {
}
