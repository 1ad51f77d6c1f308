/*
 * Base for full-screen ads shown over an activity. It adds video start, video end and close
 * callbacks, which are logged and passed to the attached listener if one is set. These are final,
 * so subclasses report events by calling them rather than overriding them.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;

import com.unity3d.ads.plugins.max.adx.callback.AdxFullscreenAdAdapterListener;

public abstract class AdxBaseFullScreenAd<T extends AdxFullscreenAdAdapterListener> extends AdxBaseAd<T> implements AdxFullscreenAdAdapterListener {

    /**
     * The activity is supplied at show time, separately from the one given to the constructor.
     */
    public abstract void show(Activity activity);

    public AdxBaseFullScreenAd(Activity activity, String adUnitId, AdxSource adxSource) {
        super(activity, adUnitId, adxSource);
    }

    @Override
    public final void onAdxAdVideoStart() {
        AdxUtils.log("onAdxAdVideoStart, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdVideoStart();
        }
    }

    @Override
    public final void onAdxAdVideoEnd() {
        AdxUtils.log("onAdxAdVideoEnd, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdVideoEnd();
        }
    }

    @Override
    public final void onAdxAdClosed() {
        AdxUtils.log("onAdxAdClosed, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxAdClosed();
        }
    }
}
