/*
 * Adds video start, video end and close events shared by interstitial and rewarded ads.
 */
package com.unity3d.ads.plugins.max.adx.callback;

public interface AdxFullscreenAdAdapterListener extends AdxAdAdapterListener {

    void onAdxAdVideoStart();

    void onAdxAdVideoEnd();

    void onAdxAdClosed();
}
