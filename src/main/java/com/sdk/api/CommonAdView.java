/*
 * A RelativeLayout that asks for a batch of ads for one position id, then passes them one at a
 * time to a CommonAdControllerCenter until one yields a view, which it shows as its only child.
 * loadAd and preLoad both run checkParams, refuse while isAdLoading is set, and call requestAd.
 * The request callback mUsAdListener uses mLoadMode to send the returned ads to issueNextAd (show
 * path) or preLoadAd (cache path). Controller events come back through the inner listener classes,
 * and results reach the caller on the UI thread through notifyResult or notifyPreloadResult.
 * setPosId must be called before loading, because checkParams rejects an empty id.
 */
package com.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sdk.imp.CommonAdControllerCenter;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.Logger;
import com.sdk.utils.NetworkUtil;
import com.sdk.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonAdView extends RelativeLayout {
    public static final String TAG = "CommonAdView";
    private CommonLoadListener mCommonLoadListener;
    private CommonPreLoadListener mCommonPreLoadListener;
    private String mPosId;
    private AdRequestController mRequestController;
    /**
     * Queue of ads not yet tried. issueNextAd takes from the front and onAdLoaded appends, so ads
     * still queued from an earlier response are tried before new ones. loadAdFromList swaps in the
     * caller's own list, which removals then change.
     */
    private List<Ad> mListAd = new ArrayList<>();
    private boolean isAdLoading = false;//广告是否正在加载
    /**
     * Number of ads asked for per request. requestAd passes it on each call, so a change applies
     * from the next request.
     */
    private int mAdNum = 10;
    private CommonAdControllerCenter mCommonAdController;
    private Context mContext;
    /**
     * The ad most recently handed to the controller. getPkg, getPosId and getPrice read it and
     * return defaults until the first issueNextAd.
     */
    private Ad mAd = null;
    /**
     * Set just before requestAd. It decides whether a response is shown or only cached, and which
     * listener hears of a failure.
     */
    private LoadMode mLoadMode = LoadMode.LOAD;
    private int requestMode = 1;
    private WebViewReadyListener mWebViewReadyListener;

    /**
     * Event codes for notifyResult. The PRELOAD_ codes below go only through notifyPreloadResult,
     * so LOADED and PRELOAD_SUCCESS can both be 1.
     */
    public static final int LOADED = 1;
    public static final int FAILED = 2;
    public static final int WebViewReady = 3;
    public static final int SHOW = 4;

    public static final int CLICK = 5;
    public static final int PRELOAD_SUCCESS = 1;
    public static final int PRELOAD_FAILED = 2;
    /**
     * When non-null, requestAd sends it as the "bidf" extra request parameter.
     */
    private Double prefabEcpm;
    private AdRequestController.UsAdListener mUsAdListener;
    /**
     * Copied onto each ad as issueNextAd takes it, so a change affects only ads issued afterwards.
     */
    boolean mVideoOnlyWifi = false;

    private enum LoadMode {
        LOAD, PRELOAD
    }

    public CommonAdView(Context context) {
        this(context, null);
    }

    public CommonAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Created here so that setPosId and setBannerNeedPrepareView can use the controller
        // without a null check.
        mCommonAdController = new CommonAdControllerCenter(mContext);
        init();
    }

    /**
     * Checks the network first, then the position id. Either failure goes to the load listener as
     * FAILED, even when the caller was preLoad.
     */
    private boolean checkParams() {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            // network unavailable
            notifyResult(FAILED, null, 115);
            return false;
        }
        if (TextUtils.isEmpty(mPosId)) {
            // missing position id
            notifyResult(FAILED, null, 129);
            return false;
        }
        return true;
    }

    private void init() {
        // Built once here. requestAd registers it when it creates the request controller.
        mUsAdListener = new AdRequestController.UsAdListener() {
            @Override
            public void onAdLoaded(AdResponse response) {
                if (response != null) {
                    List<Ad> adList = response.getAds();
                    // New ads join whatever is still queued.
                    mListAd.addAll(adList);
                    Logger.d(TAG, "CommonAd ad response load success:" + mListAd.size() + " loadmode:" + mLoadMode);
                    if (mListAd.size() > 0) {
                        switch (mLoadMode) {
                            case LOAD:
                                issueNextAd();
                                break;
                            case PRELOAD:
                                preLoadAd();
                                break;
                        }
                    }
                } else {
                    // A null response counts as a failure. onFailed then keeps its default code
                    // 124.
                    onFailed(response);
                }
            }

            @Override
            public void onFailed(AdResponse response) {
                // Clearing the flag here lets the caller start a new load or preload after a
                // failed request.
                isAdLoading = false;
                int errorCode = 124;
                if (response != null) {
                    errorCode = response.getErrorCode();
                    Logger.d(TAG, "CommonAd ad response load error:" + errorCode + " loadmode:" + mLoadMode);
                }
                // A PRELOAD failure goes to the preload listener with a count of 0. A LOAD failure
                // goes to the load listener.
                switch (mLoadMode) {
                    case LOAD:
                        notifyResult(FAILED, null, errorCode);
                        break;
                    case PRELOAD:
                        notifyPreloadResult(PRELOAD_FAILED, errorCode, 0);
                        break;
                }
            }
        };
    }


    /**
     * Takes the head of the queue, records it as mAd, applies the Wi-Fi setting and hands it to
     * the controller. The outcome arrives later through CommonAdControllerListener. A null or
     * empty queue fails with 124.
     */
    private void issueNextAd() {
        if (mListAd != null) {
            if (!mListAd.isEmpty()) {
                Ad ad = mListAd.remove(0);
                mAd = ad;
                ad.setVideoOnlyWifi(mVideoOnlyWifi);
                mCommonAdController.commonAdControl(ad);
            } else {
                notifyResult(FAILED, null, 124);
            }
        } else {
            notifyResult(FAILED, null, 124);
        }
    }

    /**
     * Turns controller events into notifyResult codes. loadAd and loadAdFromList each register a
     * new instance.
     */
    private class CommonAdControllerListener implements CommonAdControllerCenter.CommonAdControlCallBack {

        @Override
        public void onViewPrepared(View view) {
            Logger.d(TAG, "CommonAd onViewPrepared");
            isAdLoading = false;
            notifyResult(LOADED, view, 0);
        }

        @Override
        public void onViewPrepareFailed(int errorCode) {
            Logger.d(TAG, "CommonAd onViewPrepareFailed:" + errorCode);
            // Falls back through the queue. For example, with three ads queued, a failure on the
            // first issues the second. Only when the queue is empty is the failure reported, with
            // the last ad's error code.
            if (mListAd != null && !mListAd.isEmpty()) {
                issueNextAd();
            } else {
                isAdLoading = false;
                notifyResult(FAILED, null, errorCode);
            }
        }

        @Override
        public void onImpression() {
            notifyResult(SHOW, null, 0);
        }

        @Override
        public void onAdClick() {
            notifyResult(CLICK, null, 0);
        }
    }

    /**
     * Registered only by loadAdFromList.
     */
    private class CommonAdWebViewReadyListener implements CommonAdControllerCenter.WebViewReadyListener {

        @Override
        public void onWebViewReady() {
            notifyResult(WebViewReady, null, 0);
        }
    }

    /**
     * Posts only if a preload listener is set at call time. num is the count passed in by the
     * controller's preload callback.
     */
    private void notifyPreloadResult(final int type, final int errorCode, final int num) {
        if (mCommonPreLoadListener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == PRELOAD_SUCCESS) {
                        mCommonPreLoadListener.onAdPreLoaded(num);
                        Logger.d(TAG, "CommonAd ad notifyPreloadResult success");
                    } else if (type == PRELOAD_FAILED) {
                        mCommonPreLoadListener.onAdPreloadFailed(errorCode);
                        Logger.d(TAG, "CommonAd ad notifyPreloadResult failed:" + errorCode);
                    }
                }
            });
        }
    }

    /**
     * Every event is posted only while a load listener is set. This includes WebViewReady, even
     * though that event goes to mWebViewReadyListener.
     */
    private void notifyResult(final int type, final View view, final int error) {
        if (mCommonLoadListener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCommonLoadListener == null) {
                        return;
                    }
                    if (type == LOADED) {
                        // Removes any earlier child before adding the new view, so this path keeps
                        // at most one ad view inside the layout.
                        removeAllViews();
                        addView(view);
                        mCommonLoadListener.onAdLoaded(CommonAdView.this);
                        // Load success and failure are also reported with the position id and the
                        // error code, which is 0 on success.
                        BrandReport.report(Const.Event.BS_LOAD_SUCCESS, null, mPosId, error, 0L);
                        Logger.d(TAG, "CommonAd ad notifyResult view success");
                    } else if (type == FAILED) {
                        mCommonLoadListener.onAdFailed(CommonAdView.this, error);
                        BrandReport.report(Const.Event.BS_LOAD_FAIL, null, mPosId, error, 0L);
                        Logger.d(TAG, "CommonAd ad notifyResult view failed:" + error);
                    } else if (type == WebViewReady) {
                        if (mWebViewReadyListener != null) {
                            mWebViewReadyListener.onWebViewReady();
                        }
                    } else if (type == SHOW) {
                        if (mCommonLoadListener != null) {
                            mCommonLoadListener.onAdImpression();
                        }
                    } else if (type == CLICK) {
                        if (mCommonLoadListener != null) {
                            mCommonLoadListener.onAdClicked();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hands the controller a copy of the queue. mListAd keeps the same ads, so a later loadAd
     * issues these ads before any newly fetched ones.
     */
    private void preLoadAd() {
        if (mListAd != null && !mListAd.isEmpty()) {
            mCommonAdController.setPreloadListener(new CommonAdControllerCenter.PreloadListener() {
                @Override
                public void preloadListener(int num) {
                    // Preload completion clears the loading flag and passes the controller's count
                    // through.
                    isAdLoading = false;
                    notifyPreloadResult(PRELOAD_SUCCESS, 0, num);
                }
            });
            mCommonAdController.preLoadAds(new ArrayList<Ad>(mListAd));
        } else {
            notifyPreloadResult(PRELOAD_FAILED, 124, 0);
        }
    }

    /**
     * The request controller is created once, with the mPosId current at the first request, and
     * reused after that. Extra params, count, mode and the preload flag are set again before each
     * load.
     */
    private void requestAd() {
        if (mRequestController == null) {
            mRequestController = new AdRequestController(mPosId);
            mRequestController.setListener(mUsAdListener);
        }

        if (prefabEcpm != null) {
            Map<String, String> map = new HashMap<>();
            map.put("bidf", String.valueOf(prefabEcpm));
            mRequestController.setExtraParams(map);
        }
        mRequestController.setRequestNum(mAdNum);
        mRequestController.setRequestModel(requestMode);
        if (mLoadMode == LoadMode.PRELOAD) {
            mRequestController.setPreload(true);
        }
        mRequestController.load();
    }

    /**
     * False only if the controller is missing, otherwise the controller's own answer.
     */
    public boolean canShow() {
        if (mCommonAdController != null) {
            return mCommonAdController.canShow();
        }
        return false;
    }

    public String getPkg() {
        if (mAd != null) {
            return mAd.getPkg();
        }
        return "";
    }

    public String getPosId() {
        if (mAd != null) {
            return mAd.getPosid();
        }
        // Returns "0", not an empty string, before any ad has been issued.
        return "0";
    }

    public float getPrice() {
        if (mAd != null) {
            return mAd.getPrice();
        }
        return 0;
    }

    /**
     * The controller listener is registered before the request so that prepare results reach this
     * view. BS_LOAD is reported before the network call starts.
     */
    public void loadAd() {
        if (!checkParams()) {
            return;
        }
        // While isAdLoading is set, a second load or preload is rejected with 119 and no new
        // request is started. The load's result clears it.
        if (isAdLoading) {
            // a load is already in progress
            notifyResult(FAILED, null, 119);
            return;
        }
        Logger.d(TAG, "CommonAd ad response loadAd start");
        isAdLoading = true;
        mLoadMode = LoadMode.LOAD;
        mCommonAdController.setListener(new CommonAdControllerListener());
        BrandReport.report(Const.Event.BS_LOAD, null, mPosId, 0, 0L);
        requestAd();
    }

    /**
     * Skips checkParams, the busy check and the network request, and uses the caller's list
     * directly as the queue. It also registers the WebView-ready bridge, which loadAd does not.
     */
    public void loadAdFromList(ArrayList<Ad> list) {
        isAdLoading = true;
        mLoadMode = LoadMode.LOAD;
        mCommonAdController.setListener(new CommonAdControllerListener());
        mCommonAdController.setWebViewReadyListener(new CommonAdWebViewReadyListener());
        mListAd = list;
        issueNextAd();
    }

    /**
     * With the load listener gone, later notifyResult calls post nothing, and those already
     * posted deliver nothing.
     */
    public void onDestroy() {
        if (mCommonAdController != null) {
            mCommonAdController.onDestroy();
        }
        if (mCommonLoadListener != null) {
            mCommonLoadListener = null;
        }
    }

    public void onPause() {
        if (mCommonAdController != null) {
            mCommonAdController.onPause();
        }
    }

    public void onResume() {
        if (mCommonAdController != null) {
            mCommonAdController.onResume();
        }
    }

    /**
     * Uses the same guards as loadAd but registers no controller listener. Results come only
     * through preLoadAd's preload listener or mUsAdListener's failure path.
     */
    public void preLoad() {
        if (!checkParams()) {
            return;
        }
        if (isAdLoading) {
            // a load is already in progress
            notifyResult(FAILED, null, 119);
            return;
        }
        Logger.d(TAG, "CommonAd ad response preLoad start");
        isAdLoading = true;
        mLoadMode = LoadMode.PRELOAD;
        requestAd();
    }

    public void prepareLoad() {
        if (mCommonAdController != null) {
            mCommonAdController.prepareLoad();
        }
    }

    public void setAdNum(int num) {
        mAdNum = num;
    }

    public void setBannerNeedPrepareView(boolean need) {
        mCommonAdController.setBannerNeedPrepareView(need);
    }

    public void setCommonAdLoadListener(CommonLoadListener listener) {
        mCommonLoadListener = listener;
    }

    public void setCommonAdPreLoadListener(CommonPreLoadListener listener) {
        mCommonPreLoadListener = listener;
    }

    public void setDefaultMute(boolean isDefaultMute) {
        if (mCommonAdController != null) {
            mCommonAdController.setDefaultMute(isDefaultMute);
        }
    }

    /**
     * Also passed to the controller so that it has the same id.
     */
    public void setPosId(String posId) {
        mPosId = posId;
        mCommonAdController.setPosid(mPosId);
    }

    /**
     * Read on each requestAd.
     */
    public void setPrefabEcpm(Double ecpm) {
        this.prefabEcpm = ecpm;
    }

    public void setRequestMode(int mode) {
        requestMode = mode;
    }

    public void setVideoOnlyWifi(boolean videoOnlyWifi) {
        mVideoOnlyWifi = videoOnlyWifi;
    }

    public void setWebViewReadyListener(WebViewReadyListener listener) {
        mWebViewReadyListener = listener;
    }

    /**
     * Called on the UI thread by notifyResult. view is this CommonAdView, with the ad view already
     * added as its child.
     */
    public interface CommonLoadListener {
        void onAdLoaded(CommonAdView view);

        void onAdFailed(CommonAdView view, int error);

        void onAdClicked();

        void onAdImpression();
    }

    /**
     * Called on the UI thread by notifyPreloadResult.
     */
    public interface CommonPreLoadListener {
        void onAdPreLoaded(int num);

        void onAdPreloadFailed(int errorCode);
    }
    public interface WebViewReadyListener {
        void onWebViewReady();
    }
}
