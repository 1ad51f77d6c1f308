/*
 * Extends load results with the click, impression and show-failure events reported back from a
 * displayed ad.
 */
package com.unity3d.ads.plugins.max.adx.callback;

import com.unity3d.ads.plugins.max.adx.AdxError;

public interface AdxAdAdapterListener extends AdxAdLoadResultListener {

    void onAdxAdClicked();

    void onAdxAdImpression();

    void onAdxAdShowFailed(AdxError adxError);
}
