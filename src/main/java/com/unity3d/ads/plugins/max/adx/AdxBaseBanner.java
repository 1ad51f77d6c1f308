/*
 * Base for banner ads. It fixes the format to 0 and forwards expand, collapse and hide callbacks,
 * each logged, to the attached banner listener. Unlike the full-screen callbacks these are not
 * final, so subclasses may override them.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Activity;
import android.view.View;

import com.unity3d.ads.plugins.max.adx.callback.AdxBannerAdAdapterListener;

public abstract class AdxBaseBanner extends AdxBaseAd<AdxBannerAdAdapterListener> implements AdxBannerAdAdapterListener {

    public abstract View getBannerView();
    public abstract void show();

    @Override
    public void onAdxBannerExpanded() {
        AdxUtils.log("onAdViewAdExpanded, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxBannerExpanded();
        }
    }

    @Override
    public void onAdxBannerCollapsed() {
        AdxUtils.log("onAdViewAdCollapsed, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxBannerCollapsed();
        }
    }

    @Override
    public void onAdxBannerHidden() {
        AdxUtils.log("onAdViewAdHidden, " + this);
        if(adapterListener != null) {
            adapterListener.onAdxBannerHidden();
        }
    }

    public AdxBaseBanner(Activity activity, String unitId, AdxSource adxSource) {
        super(activity, unitId, adxSource);
    }

    @Override
    public int getAdFormat() {
        // Format 0 is the value AdxBaseAd checks to skip the fill event for banners.
        return 0;
    }
}
