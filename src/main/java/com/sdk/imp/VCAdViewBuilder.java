package com.sdk.imp;

import android.content.Context;

import com.sdk.api.VideoCardAd;
import com.sdk.imp.internal.loader.Ad;

import java.util.HashMap;

/**
 * Makes the view of a video card whose material is loaded.
 */
public class VCAdViewBuilder {

    /**
     * A landscape card for an ad wider than tall, else a portrait one; null when the video can't
     * be set up.
     */
    public static VCViewBase createSplashView(Context context, VideoCardAd videoCardAd, Ad ad, HashMap<String, String> extras,
                                              VastModel vastModel, VideoCardAd.BrandVideoCardAdListener listener,
                                              UIConfig uiConfig, String lockPkg) {
        if (ad.getWidth() > ad.getHeight()) {
            VCViewL view = new VCViewL(context, uiConfig);
            if (!view.build(videoCardAd, ad.getPosid(), ad, extras, vastModel, lockPkg)) {
                return null;
            }
            view.setListener(listener);
            return view;
        }
        VCViewP view = new VCViewP(context, uiConfig);
        if (!view.build(videoCardAd, ad.getPosid(), ad, extras, vastModel, lockPkg)) {
            return null;
        }
        view.setListener(listener);
        return view;
    }
}
