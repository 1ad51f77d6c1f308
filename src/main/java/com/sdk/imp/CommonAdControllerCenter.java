/*
 * Routes one ad to a native, banner or video controller chosen from its show type, and turns that
 * controller's events into calls on a registered callback. Controllers report through an inner
 * adapter into notifyResult. notifyResult posts to the UI thread and, on success, puts the ad's
 * view into a container inside a layout inflated once in the constructor. The position id and the
 * banner flag must be set before commonAdControl, since they are read there. A separate preLoadAds
 * chain warms up video ads and native background images one by one and reports how many succeeded.
 */
package com.sdk.imp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sdk.api.AdStatus;
import com.sdk.api.InternalAdError;
import com.sdk.api.R;
import com.sdk.imp.download.FileFetcher;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Logger;
import com.sdk.utils.ThreadHelper;

import java.util.List;

public class CommonAdControllerCenter {

    private Context mContext;
    private CommonAdControlCallBack mCommonAdControlCenterCallBack;
    /**
     * Holds the controller made by the latest commonAdControl call; while it is null, canShow is
     * false and the lifecycle calls do nothing. Controllers made by preLoadAds are never stored
     * here.
     */
    private AbstractCommonAdController adController;
    private String mPosid;
    /**
     * Set by commonAdControl and read later on the UI thread in notifyResult, where a video ad
     * gets a black container background.
     */
    private AdType adType = AdType.Unknown;

    /**
     * Outer layout inflated once in the constructor; it is what onViewPrepared hands to the
     * callback, and the banner controller toggles its visibility.
     */
    private View mAdView;

    /**
     * Child of mAdView that holds the current ad view; each success replaces its children.
     */
    private RelativeLayout mAdContainer = null;

    /**
     * Counts ads preloaded successfully; it only grows, across all preLoadAds calls, and is
     * reported whole when a list runs out.
     */
    private int mPreLoadCount = 0;

    private PreloadListener mPreloadListener = null;

    /**
     * Copied onto each banner Ad in commonAdControl, so it must be set before that call to take
     * effect.
     */
    private boolean mBannerNeedPrepareView = true;
    private WebViewReadyListener mWebViewReadyListener;

    /**
     * Event codes switched on in notifyResult; the inner adapter passes the same values as the
     * literals 1 to 5.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int WEB_VIEW_READY = 3;
    public static final int SHOW = 4;
    public static final int CLICK = 5;

    public void setBannerNeedPrepareView(boolean need) {
        mBannerNeedPrepareView = need;
    }


    public void setPreloadListener(PreloadListener mPreloadListener) {
        this.mPreloadListener = mPreloadListener;
    }

    public CommonAdControllerCenter(Context context) {
        mContext = context;
        mAdView = LayoutInflater.from(mContext).inflate(R.layout.common_ad_layout, null);
        mAdContainer = (RelativeLayout) mAdView.findViewById(R.id.common_ad_container);
    }

    private boolean isVideo(Ad rawAd) {
        return rawAd.getAppShowType() == 3;
    }

    private boolean isNative(Ad rawAd) {
        return rawAd.getAppShowType() == 1;
    }

    private boolean isIabBanner(Ad rawAd) {
        return rawAd.getAppShowType() == 2;
    }

    public void setWebViewReadyListener(WebViewReadyListener l) {
        mWebViewReadyListener = l;
    }

    /**
     * Must be set before commonAdControl or preLoadAds, since each controller takes the position
     * id when it is constructed.
     */
    public void setPosid(String posid) {
        mPosid = posid;
    }

    public void setListener(CommonAdControlCallBack l) {
        mCommonAdControlCenterCallBack = l;
    }

    /**
     * Only the banner controller supports prepareLoad; with a native, video or no controller this
     * does nothing.
     */
    public void prepareLoad() {

        if (adController != null && adController instanceof CommonBannerAdController) {
            ((CommonBannerAdController) adController).prepareLoad();
        }
    }

    public boolean canShow() {
        return adController != null && adController.canShow();
    }

    /**
     * The show type picks the controller: 1 native, 2 banner, 3 video. The new controller replaces
     * adController and reports back through CommonAdControlInterfaceImp, which funnels into
     * notifyResult.
     */
    public void commonAdControl(Ad usRawAd) {
        if (isNative(usRawAd)) {
            Logger.d("CommonAdView", "CommonAdControllerCenter commonAdControl isNative");
            adType = AdType.Native;
            adController = new CommonNativeAdController(mContext, mPosid, new CommonAdControlInterfaceImp());
        } else if (isIabBanner(usRawAd)) {
            Logger.d("CommonAdView", "CommonAdControllerCenter commonAdControl isIabBanner");
            adType = AdType.Banner;
            // The flag goes on the Ad before the controller reads it in adControl.
            usRawAd.setNeedPrepareWebView(mBannerNeedPrepareView);
            adController = new CommonBannerAdController(mContext, mPosid, new CommonAdControlInterfaceImp());
            ((CommonBannerAdController) adController).setAdContainer(mAdView);
        } else if (isVideo(usRawAd)) {
            Logger.d("CommonAdView", "CommonAdControllerCenter commonAdControl isVideo");
            adType = AdType.Video;
            adController = new CommonVideoAdController(mContext, mPosid, new CommonAdControlInterfaceImp());
        } else {
            Logger.d("CommonAdView", "CommonAdControllerCenter commonAdControl not support appshowtype:" + usRawAd.getAppShowType());
            // Any other type, e.g. 0, fails with code 108 and the ad is marked abandoned;
            // adController keeps its previous value.
            notifyResult(2, null, 108);
            setAdAbandon(usRawAd);
            return;
        }
        if (adController != null) {
            adController.adControl(usRawAd);
        }
    }


    /**
     * Translates controller events into notifyResult codes; e.g. onViewPrepareFailed(5) becomes
     * notifyResult(2, null, 5), which reaches the callback as onViewPrepareFailed(5) on the UI
     * thread.
     */
    private class CommonAdControlInterfaceImp implements AbstractCommonAdController.CommonAdControlInterface {

        @Override
        public void onViewPrepared(View view) {
            Logger.d("CommonAdView", "CommonAdControllerCenter CommonAdControlInterfaceImp onViewPrepared:" + view);
            notifyResult(1, view, 0);
        }

        @Override
        public void onViewPrepareFailed(int code) {
            Logger.d("CommonAdView", "CommonAdControllerCenter CommonAdControlInterfaceImp onViewPrepareFailed:" + code);
            notifyResult(2, null, code);
        }

        @Override
        public void onImpression() {
            notifyResult(4, null, 0);
        }

        @Override
        public void onAdClick() {
            notifyResult(5, null, 0);
        }

        @Override
        public void onWebViewReady() {
            notifyResult(3, null, 0);
        }
    }

    public void onResume() {
        if (adController != null) {
            adController.onResume();
        }
    }

    public void onPause() {
        if (adController != null) {
            adController.onPause();
        }
    }

    /**
     * Clearing the callback makes later notifyResult calls return early, so events still arriving
     * from the destroyed controller reach no one.
     */
    public void onDestroy() {
        if (adController != null) {
            adController.onDestroy();
        }
        if (mCommonAdControlCenterCallBack != null) {
            mCommonAdControlCenterCallBack = null;
        }
    }

    public void setDefaultMute(boolean mute) {
        if (adController != null) {
            adController.setDefaultMute(mute);
        }
    }

    /**
     * Runs the status update on the IO thread; mPosid is read when the task runs, not when it is
     * posted.
     */
    private void setAdAbandon(final Ad rawad) {
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                ReportFactory.updateAdStatus(mPosid, rawad, AdStatus.ABANDON);
            }
        });
    }

    /**
     * Returns with no callback set, so WEB_VIEW_READY is dropped too, even when
     * mWebViewReadyListener is set.
     */
    private void notifyResult(final int type, final View view, final int code) {
        if (mCommonAdControlCenterCallBack == null) return;
        // Callbacks and view changes are posted to the UI thread, so the callback is checked for
        // null again in case onDestroy ran in between.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case SUCCESS:
                        if (mAdContainer != null) {
                            if (adType == AdType.Video) {
                                mAdContainer.setBackgroundColor(mContext.getResources().getColor(R.color.common_ad_black_bg));
                            }
                            // Clearing first keeps a single ad view in the container even if
                            // success arrives more than once.
                            mAdContainer.removeAllViews();
                            mAdContainer.addView(view);
                            if (mCommonAdControlCenterCallBack != null) {
                                // The caller gets the outer mAdView, not the view the controller
                                // prepared.
                                mCommonAdControlCenterCallBack.onViewPrepared(mAdView);
                            }
                        }
                        break;
                    case FAILED:
                        if (mCommonAdControlCenterCallBack != null) {
                            mCommonAdControlCenterCallBack.onViewPrepareFailed(code);
                        }
                        break;
                    case WEB_VIEW_READY:
                        if (mWebViewReadyListener != null) {
                            mWebViewReadyListener.onWebViewReady();
                        }
                        break;
                    case SHOW:
                        if (mCommonAdControlCenterCallBack != null) {
                            mCommonAdControlCenterCallBack.onImpression();
                        }
                        break;
                    case CLICK:
                        if (mCommonAdControlCenterCallBack != null) {
                            mCommonAdControlCenterCallBack.onAdClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Works through the list one ad at a time: each completion callback recurses with the rest, so
     * the preloads run one after another. remove(0) consumes the caller's list. E.g. [video that
     * prepares, native with empty background, banner] reports 1 more than any earlier count.
     */
    public void preLoadAds(final List<Ad> adList) {
        if (adList == null || adList.isEmpty()) {
            Logger.d("CommonAdView", "CommonAdControllerCenter preLoadAds adlist is empty:" + mPreLoadCount);
            if (mPreloadListener != null) {
                mPreloadListener.preloadListener(mPreLoadCount);
            }
        } else {
            final Ad ad = adList.remove(0);
            if (isVideo(ad)) {
                Logger.d("CommonAdView", "CommonAdControllerCenter preLoadAds:" + ad.getPkg());
                // This controller is not stored; its listener only moves the chain on, counting a
                // success and skipping a failure.
                CommonVideoAdController commonVideoAdController = new CommonVideoAdController(mContext, mPosid, new AbstractCommonAdController.CommonAdControlInterface() {
                    @Override
                    public void onViewPrepared(View adView) {
                        Logger.d("CommonAdView", "CommonAdControllerCenter preLoadAds success:" + ad.getPkg());
                        mPreLoadCount++;
                        preLoadAds(adList);
                    }

                    @Override
                    public void onViewPrepareFailed(int code) {
                        Logger.d("CommonAdView", "CommonAdControllerCenter preLoadAds failed:" + ad.getPkg());
                        preLoadAds(adList);
                    }

                    @Override
                    public void onImpression() {
                        //do  nothing
                    }

                    @Override
                    public void onAdClick() {
                        //do  nothing
                    }

                    @Override
                    public void onWebViewReady() {
                        //do  nothing
                    }

                });
                commonVideoAdController.adControl(ad);
            } else if (isNative(ad)) {
                String bg = ad.getBackground();
                // A native ad without a background image is skipped and not counted.
                if (TextUtils.isEmpty(bg)) {
                    preLoadAds(adList);
                } else {
                    FileFetcher.fetch(mContext, bg, false, new FileFetcher.FetchListener() {
                        @Override
                        public void onComplete(String imgUrl, String localPath, boolean success) {
                            // Every onComplete counts, whatever its success flag.
                            mPreLoadCount++;
                            preLoadAds(adList);
                        }

                        @Override
                        public void onFailed(String imgUrl, InternalAdError errorType) {
                            preLoadAds(adList);
                        }
                    });
                }
            } else {
                // Banners and any other show type are skipped without being counted.
                Logger.d("CommonAdView", "CommonAdControllerCenter preLoadAds:" + ad.getPkg() + " donnt need preload");
                preLoadAds(adList);
            }
        }
    }

    enum AdType {
        Unknown, Native, Banner, Video
    }

    public interface CommonAdControlCallBack {

        void onViewPrepared(View adView);

        void onViewPrepareFailed(int code);

        void onImpression();

        void onAdClick();
    }

    public interface PreloadListener {
        void preloadListener(int number);
    }

    public interface WebViewReadyListener {
        void onWebViewReady();
    }

}
