/*
 * Base for controllers that prepare and show one ad. A subclass builds the ad's view in adControl
 * and reports preparation, impressions and clicks to the callback given at construction. The host
 * passes its lifecycle on through onResume, onPause and onDestroy.
 */
package com.sdk.imp;

import android.content.Context;
import android.view.View;

import com.sdk.imp.internal.CommonAdSupportInterface;
import com.sdk.imp.internal.loader.Ad;

/**
 * Shows one ad of a given show type for CommonAdControllerCenter and reports through
 * CommonAdControlInterface.
 */
public abstract class AbstractCommonAdController {
    protected Context mContext;
    protected String mPosid;
    protected CommonAdControlInterface mCommonAdControlCallBack;
    /**
     * Not set here, so it stays null unless a subclass assigns it.
     */
    protected CommonAdSupportInterface mCommonAdInt;

    /**
     * callBack may be null, and the video subclass checks it before every call.
     */
    public AbstractCommonAdController(Context context, String posid, CommonAdControlInterface callBack) {
        mContext = context;
        mPosid = posid;
        mCommonAdControlCallBack = callBack;
    }

    public abstract void adControl(Ad ad);

    public abstract boolean canShow();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * Only ads with sound act on it.
     */
    public void setDefaultMute(boolean mute) {
    }

    /**
     * onViewPrepared and onViewPrepareFailed answer adControl. The video subclass never calls
     * onWebViewReady.
     */
    public interface CommonAdControlInterface {
        void onViewPrepared(View view);

        void onViewPrepareFailed(int code);

        void onImpression();

        void onAdClick();

        void onWebViewReady();
    }
}
