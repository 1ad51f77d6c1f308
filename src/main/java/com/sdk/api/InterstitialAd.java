/*
 * Loads one interstitial ad for a placement id and shows it through InterstitialActivity. loadAd
 * builds and configures a CommonAdView, and that view's load listener stores the loaded view and
 * forwards success or failure to the app's InterstitialAdListener. A held view that can still show
 * is reused instead of reloading. The held view is the shared state: isReady, getPkgName and
 * getPrice read it, a failed load clears it, and showAd passes it to the activity and then clears
 * it. Each loaded ad is therefore shown once, and loadAd must run again before the next showAd.
 */
package com.sdk.api;

import android.content.Context;

import com.sdk.imp.InterstitialActivity;
import com.sdk.utils.Logger;
import com.sdk.utils.ThreadHelper;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private CommonAdView mCommonAdView;
    private Context mContext;
    private InterstitialAdListener mInterstitialAdListener;
    private String mPosId;
    /**
     * These settings, with prefabEcpm and requestMode below, are copied into each new CommonAdView
     * by loadAd, so changing them affects only the next load that builds a fresh view.
     */
    private boolean mBannerNeedPrepareView = true;
    private int mShowSeconds = 5;
    private Double prefabEcpm;
    private int requestMode = 1;
    boolean mVideoOnlyWifi = false;

    public InterstitialAd(Context context, String posId) {
        this.mContext = context;
        this.mPosId = posId;
    }

    private void notifyOnLoadFailed(int error) {
        // Clearing the view makes isReady false and forces the next loadAd to build a new one.
        this.mCommonAdView = null;
        if (this.mInterstitialAdListener != null) {
            this.mInterstitialAdListener.onAdLoadFailed(error);
        }
    }

    private void notifyOnLoaded() {
        if (this.mInterstitialAdListener != null) {
            this.mInterstitialAdListener.onAdLoaded();
        }
    }

    public String getPkgName() {
        return this.mCommonAdView != null ? this.mCommonAdView.getPkg() : "";
    }

    public float getPrice() {
        return this.mCommonAdView != null ? this.mCommonAdView.getPrice() : 0.0f;
    }

    /**
     * True only when a view is held and it reports it can show. It is false after showAd or after
     * a failed load.
     */
    public boolean isReady() {
        return this.mCommonAdView == null || !this.mCommonAdView.canShow() ? false : true;
    }

    public void loadAd() {
        Logger.i(TAG, this.mPosId + " loadAd");
        // A held view that can still show is reused: no request is made and the listener gets
        // onAdLoaded at once.
        if (this.mCommonAdView == null || !this.mCommonAdView.canShow()) {
            CommonAdView commonAdView = new CommonAdView(this.mContext);
            commonAdView.setPosId(this.mPosId);
            commonAdView.setAdNum(10);
            commonAdView.setRequestMode(this.requestMode);
            commonAdView.setVideoOnlyWifi(this.mVideoOnlyWifi);
            commonAdView.setBannerNeedPrepareView(this.mBannerNeedPrepareView);
            commonAdView.setCommonAdLoadListener(new CommonAdView.CommonLoadListener() {
                public void onAdLoaded(CommonAdView v) {
                    // The view is stored before the null check, so a null result also leaves
                    // mCommonAdView null.
                    InterstitialAd.this.mCommonAdView = v;
                    if (v != null) {
                        ThreadHelper.assertOnUiThread();
                        InterstitialAd.this.notifyOnLoaded();
                        return;
                    }
                    // A null view is reported as a failure with error code -1.
                    onAdFailed(null, -1);
                }

                public void onAdFailed(CommonAdView v, int errorCode) {
                    InterstitialAd.this.notifyOnLoadFailed(errorCode);
                }

                public void onAdClicked() {
                }

                public void onAdImpression() {
                }
            });
            commonAdView.setPrefabEcpm(this.prefabEcpm);
            commonAdView.loadAd();
            return;
        }
        notifyOnLoaded();
    }

    public void prepareLoad() {
        if (this.mCommonAdView != null) {
            this.mCommonAdView.prepareLoad();
        }
    }

    public void setBannerNeedPrepareView(boolean bannerNeedPrepareView) {
        this.mBannerNeedPrepareView = bannerNeedPrepareView;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.mInterstitialAdListener = interstitialAdListener;
    }

    public void setPrefabEcpm(Double prefabEcpm) {
        this.prefabEcpm = prefabEcpm;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void setShowTimeMills(int seconds) {
        this.mShowSeconds = seconds;
    }

    public void setVideoOnlyWifi(boolean onlyWifi) {
        this.mVideoOnlyWifi = onlyWifi;
    }

    public void showAd() {
        showAd(0);
    }

    public void showAd(int orientation) {
        // Without a loaded view the call does nothing and no listener is told.
        if (this.mCommonAdView != null) {
            // The activity forces portrait; 0 as the background colour gives it its default one.
            InterstitialActivity.startActivity(this.mContext, this.mCommonAdView, this.mInterstitialAdListener, this.mShowSeconds, 0);
            // Dropping the reference after starting the activity means a loaded ad is shown only
            // once. isReady turns false until the next successful load.
            this.mCommonAdView = null;
        }
    }
}
