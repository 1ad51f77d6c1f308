/*
 * Reports the outcome of a single ad load: success, or failure with an AdxError.
 */
package com.unity3d.ads.plugins.max.adx.callback;

import com.unity3d.ads.plugins.max.adx.AdxError;

public interface AdxAdLoadResultListener {

    void onAdxAdLoaded();

    void onAdxAdLoadFailed(AdxError adxError);
}
