package com.sdk.imp;

import android.content.Context;

import com.sdk.imp.internal.loader.Ad;

/**
 * The interstitial's video path. INTERIM, until the video stack (VideoCardAd and its player) is
 * built: a video ad is refused with 108, the code CommonAdControllerCenter gives a show type it
 * can't show, so CommonAdView goes on to its next ad.
 */
public class CommonVideoAdController extends AbstractCommonAdController {

    public CommonVideoAdController(Context context, String posid, CommonAdControlInterface callBack) {
        super(context, posid, callBack);
    }

    @Override
    public void adControl(Ad ad) {
        if (mCommonAdControlCallBack != null) {
            mCommonAdControlCallBack.onViewPrepareFailed(108);
        }
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
