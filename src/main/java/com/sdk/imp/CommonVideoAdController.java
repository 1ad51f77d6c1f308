/*
 * Plays a video ad inside a VideoCardAd and passes its events on to the common controller
 * callback. adControl creates the card, wires up its listeners and starts loading. A successful
 * load hands the card's view to onViewPrepared, and a failure passes the error code on. The
 * lifecycle and mute calls act on the card only after adControl has created it, and do nothing
 * before that.
 */
package com.sdk.imp;

import android.content.Context;
import android.view.View;

import com.sdk.api.VideoCardAd;
import com.sdk.imp.internal.loader.Ad;

/**
 * The interstitial's video path: plays a video ad as a VideoCardAd. Its impression and its
 * learn-more click become the interstitial's impression and click.
 */
public class CommonVideoAdController extends AbstractCommonAdController {
    private VideoCardAd mVideoCardAd;

    public CommonVideoAdController(Context context, String posid, CommonAdControlInterface callBack) {
        super(context, posid, callBack);
    }

    @Override
    public void adControl(Ad ad) {
        mVideoCardAd = new VideoCardAd(mContext, mPosid, new VideoCardAd.BrandVideoCardAdListener() {
            @Override
            public void onLearnMore(String url) {
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onAdClick();
                }
            }

            @Override
            public void onImpression() {
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onImpression();
                }
            }

            // Skip, progress, replay and finish are ignored, because the interstitial reports only
            // impressions and clicks.
            @Override
            public void onSkip() {
            }

            @Override
            public void onKeyPercentProgress(float progressSeconds) {
            }

            @Override
            public void onReplay() {
            }

            @Override
            public void onFinished() {
            }
        });
        // The Wi-Fi-only flag comes from the ad itself and is set before loading begins.
        mVideoCardAd.setVideoOnlyWifi(ad.getVideoOnlyWifi());
        mVideoCardAd.loadCommonAd(ad, new VideoCardAd.VideoCardAdLoadListener() {
            @Override
            public void onLoadSuccess(View splashView, int adType, int pcache) {
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onViewPrepared(splashView);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mCommonAdControlCallBack != null) {
                    mCommonAdControlCallBack.onViewPrepareFailed(errorCode);
                }
            }
        });
    }

    @Override
    public boolean canShow() {
        // This is false until adControl has created the card. After that, the card decides.
        return mVideoCardAd != null && mVideoCardAd.canShow();
    }

    @Override
    public void onResume() {
        if (mVideoCardAd != null) {
            mVideoCardAd.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mVideoCardAd != null) {
            mVideoCardAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // mVideoCardAd is not cleared here, so later calls still reach the destroyed card.
        if (mVideoCardAd != null) {
            mVideoCardAd.destroy();
        }
    }

    @Override
    public void setDefaultMute(boolean mute) {
        // Before adControl runs there is no card, so the mute setting is dropped rather than kept
        // for later.
        if (mVideoCardAd == null) {
            return;
        }
        if (mute) {
            mVideoCardAd.mute();
        } else {
            mVideoCardAd.unmute();
        }
    }
}
