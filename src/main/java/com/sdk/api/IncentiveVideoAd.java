/*
 * Wraps a VideoCardAd for a full-screen video ad. load builds a fresh card with its on-screen
 * controls turned off and keeps the view it returns. show opens IncentiveVideoPlayActivity with
 * this object once loading has ended and canShow holds. preLoadAd builds a separate card that only
 * caches a given number of ads. Load and preload results are posted to the UI thread through
 * notifyResult, which uses a private type code to pick the listener.
 */
package com.sdk.api;

import android.content.Context;
import android.view.View;

import com.sdk.imp.IncentiveVideoPlayActivity;
import com.sdk.utils.ThreadHelper;

public class IncentiveVideoAd {

    private Context mContext;
    private String mPosid;
    private VideoCardAd mVideoCardAd;
    /**
     * Set by load and cleared by either load callback. While it is set, load does nothing and show
     * returns false.
     */
    private boolean mIsLoading;
    /**
     * The view from the last successful load. canShow requires it to be non-null.
     */
    private View mAdView;
    private boolean mIsMuted = false;//默认静音播放
    private int requestMode = 1;
    boolean mVideoOnlyWifi = false;

    /**
     * Private routing codes for notifyResult. They are distinct values, so one switch can handle
     * load and preload results.
     */
    private static final int TYPE_LOAD_FAILED = 1;
    private static final int TYPE_LOADED = 2;
    private static final int TYPE_PRELOAD_FAILED = 11;
    private static final int TYPE_PRELOAD_LOADED = 12;

    /**
     * Shared by every load call. It records the view before posting, so canShow already sees it
     * when the listener runs.
     */
    private VideoCardAd.VideoCardAdLoadListener mBrandAdLoadListener = new VideoCardAd.VideoCardAdLoadListener() {
        @Override
        public void onLoadSuccess(View view, int type, int time) {
            mIsLoading = false;
            mAdView = view;
            // The time value reaches the listener as the num argument of onAdLoaded.
            notifyResult(TYPE_LOADED, 0, time);
        }

        @Override
        public void onFailed(int error) {
            mIsLoading = false;
            notifyResult(TYPE_LOAD_FAILED, error);
        }
    };
    private IncentiveVideoAdListener mListener;
    private IncentiveUserBehaviorListener mUserBehaviorListener;
    private IncentiveVideoPreLoadAdListener mPreloadListener;

    public IncentiveVideoAd(final Context context, final String posid) {
        // Rejects a null context or position id at construction, so later methods do not check
        // them.
        if (context == null || posid == null) {
            throw new RuntimeException("context or posId can not be null.");
        }
        mContext = context;
        mPosid = posid;
    }

    private void notifyResult(final int what, final int error) {
        notifyResult(what, error, 0);
    }

    /**
     * Always posts, even with no listener set. Each case reads the listener when it runs, so a
     * listener set after the call but before the post runs still gets the result.
     */
    private void notifyResult(final int what, final int error, final int time) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case TYPE_LOADED:
                        if (mListener != null) {
                            mListener.onAdLoaded(time);
                        }
                        break;
                    case TYPE_LOAD_FAILED:
                        if (mListener != null) {
                            mListener.onAdLoadFailed(error);
                        }
                        break;
                    case TYPE_PRELOAD_LOADED:
                        if (mPreloadListener != null) {
                            // On preload success the error argument carries the count of ads.
                            mPreloadListener.onAdPreLoaded(error);
                        }
                        break;
                    case TYPE_PRELOAD_FAILED:
                        if (mPreloadListener != null) {
                            mPreloadListener.onAdPreLoadFailed(error);
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * All three must hold: a context, a card that reports it can show, and a loaded view.
     */
    public boolean canShow() {
        if (mContext == null) {
            return false;
        }
        if (mVideoCardAd != null && mVideoCardAd.canShow() && getAdView() != null) {
            return true;
        }
        return false;
    }

    public View getAdView() {
        return mAdView;
    }

    public String getPkgName() {
        if (mVideoCardAd != null) {
            return mVideoCardAd.getPkgName();
        }
        return "";
    }

    public float getPrice() {
        if (mVideoCardAd != null) {
            return mVideoCardAd.getPrice();
        }
        return 0;
    }

    public IncentiveUserBehaviorListener getUserBehaviorListener() {
        return mUserBehaviorListener;
    }

    public VideoCardAd getVideoCardAd() {
        return mVideoCardAd;
    }

    /**
     * Each load replaces mVideoCardAd, so getPkgName and getPrice reflect the latest card.
     */
    public void load() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        mVideoCardAd = new VideoCardAd(mContext, mPosid, null);
        mVideoCardAd.setVext(3000);
        mVideoCardAd.setShowReplayButton(false);
        mVideoCardAd.setShowLearnMoreButton(false);
        mVideoCardAd.setShowSkipButton(false);
        mVideoCardAd.setShowProgressBar(false);
        // requestMode and mVideoOnlyWifi are applied here, on load only. preLoadAd does not pass
        // them on.
        mVideoCardAd.setRequestMode(requestMode);
        mVideoCardAd.setVideoOnlyWifi(mVideoOnlyWifi);
        mVideoCardAd.load(mBrandAdLoadListener);
    }

    /**
     * Not guarded by mIsLoading and does not set it. It replaces mVideoCardAd and the preload
     * listener, and passes the count as the error argument.
     */
    public void preLoadAd(int num, IncentiveVideoPreLoadAdListener listener) {
        mPreloadListener = listener;
        mVideoCardAd = new VideoCardAd(mContext, mPosid, null);
        mVideoCardAd.setPreloadCount(num);
        mVideoCardAd.setVext(3000);
        mVideoCardAd.preload(new VideoCardAd.VideoCardAdPreloadListener() {

            @Override
            public void onLoadSuccess(int num) {
                notifyResult(TYPE_PRELOAD_LOADED, num);
            }

            @Override
            public void onFailed(int error) {
                notifyResult(TYPE_PRELOAD_FAILED, error);
            }

        });
    }

    /**
     * Also given to IncentiveVideoPlayActivity through a static setter, so playback callbacks such
     * as onAdShow and onFinished reach the same listener.
     */
    public void setIncentiveVideoAdListener(IncentiveVideoAdListener listener) {
        mListener = listener;
        IncentiveVideoPlayActivity.setIncentiveVideoAdListener(listener);
    }

    /**
     * Read only by show, which passes it to the activity.
     */
    public void setMutedByDefault(boolean isMuted) {
        mIsMuted = isMuted;
    }

    public void setRequestMode(int mode) {
        requestMode = mode;
    }

    public void setUserBehaviorListener(IncentiveUserBehaviorListener listener) {
        mUserBehaviorListener = listener;
    }

    public void setVideoOnlyWifi(boolean videoOnlyWifi) {
        mVideoOnlyWifi = videoOnlyWifi;
    }

    /**
     * Returns whatever the activity launch returns, or false when loading is still in progress or
     * canShow fails.
     */
    public boolean show() {
        if (!mIsLoading && canShow() && mVideoCardAd != null) {
            return IncentiveVideoPlayActivity.startActivity(mContext, this, mIsMuted);
        }
        return false;
    }

    public interface IncentiveVideoAdListener {
        void onAdLoaded(int num);

        void onAdLoadFailed(int error);

        void onAdShow();

        void onFinished();

        void onViewShowFail(String msg);

    }

    public interface IncentiveUserBehaviorListener {
        void onVideoClicked();

    }

    public interface IncentiveVideoPreLoadAdListener {
        void onAdPreLoaded(int num);

        void onAdPreLoadFailed(int num);
    }
}
