/*
 * Interstitials report exactly the fullscreen events, with no members of their own.
 */
package com.unity3d.ads.plugins.max.adx.callback;

public interface AdxInterstitialAdAdapterListener extends AdxFullscreenAdAdapterListener {
}
