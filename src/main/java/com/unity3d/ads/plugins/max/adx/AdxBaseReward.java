/*
 * Rewarded variant of the full-screen base, identified by ad format 2. It adds a final reward
 * callback that is logged and forwarded to the attached rewarded listener when one is set.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;

import com.unity3d.ads.plugins.max.adx.callback.AdxRewardAdAdapterListener;

public abstract class AdxBaseReward extends AdxBaseFullScreenAd<AdxRewardAdAdapterListener> implements AdxRewardAdAdapterListener {

    public AdxBaseReward(Activity activity, String adUnitId, AdxSource adxSource) {
        super(activity, adUnitId, adxSource);
    }

    @Override
    public int getAdFormat() {
        return 2;
    }

    @Override
    public final void onAdxAdReward() {
        AdxUtils.log("onAdxAdReward, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdReward();
        }
    }
}
