/*
 * Hosts a banner ad: the view passes its settings to a BannerViewController, loads an ad through
 * it, and relays the controller's callbacks to app listeners on the UI thread. loadAd copies the
 * position id, timeout, ecpm, request mode and prepare flag into the controller and installs an
 * IUsViewListener. Each callback goes through notifyResult, which on LOADED swaps in the ad view
 * and starts impression checking for this view's whole tree. Each callback also sends a
 * BrandReport event with the time elapsed since loadAd. The setters must be called before loadAd,
 * because loadAd reads them only at that moment.
 */
package com.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import com.sdk.imp.BannerPicksViewCheckHelper;
import com.sdk.imp.BannerViewController;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.CommonAdSupportInterface;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Logger;
import com.sdk.utils.ThreadHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BannerView extends RelativeLayout implements CommonAdSupportInterface {
    public static final String TAG = "UsBannerView";
    private String mPosId;

    /**
     * Stays null when the WebView database is missing or throws in the constructor; the methods
     * that use it check for null, and loadAd then fails with error code 129.
     */
    private BannerViewController mBannerController;
    private BannerListener mListener;
    private BannerPrepareWebviewListener mPrepareWebviewListener;

    // 是否需要提前预加载webview
    private boolean mNeedPrepareWebView = true;
    /**
     * Set to true before the controller's preparedWebview runs, so later prepareLoad calls return
     * early.
     */
    private boolean mIsPrepared = false;
    /**
     * Bound to the main looper, so the impression callback reaches the listener on the UI thread
     * whatever thread detected the impression.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * 加载广告的超时时长
     */
    int loadTimeout = 15000;
    int drawTimeout = 15000;
    /**
     * Passed unchanged to the controller by loadAd.
     */
    private int requestMode = 1;
    /**
     * Filled by collectAllSubviews and emptied by unregisterView before each new registration.
     */
    private Set<View> mSubViews = new HashSet<>();
    private ImpressionListener mCheckImpressionListener;
    /**
     * Guards against repeated impressions. The visibility helper may call the listener many times,
     * but only the first call per registration reports.
     */
    private boolean mHasReportShowed = false;
    private Context mContext;
    private Double prefabEcpm;
    private BannerPicksViewCheckHelper mPicksViewCheckHelper;
    private Ad mAd;
    /**
     * Start of the current load. Callback costs are measured from it: a load started at 1000 ms
     * whose onLoaded arrives at 1850 ms reports a cost of 850.
     */
    private long mLoadStartTime;

    public BannerView(Context context) {
        this(context, null);
    }

    /**
     * Scrollbars are disabled for the ad container. If the WebView database lookup returns null or
     * throws, construction ends early and the controller is never created.
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        try {
            WebViewDatabase database = WebViewDatabase.getInstance(context);
            if (database == null) {
                Logger.e(TAG, "WebView data base is null");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mBannerController = new BannerViewController(context);
    }

    /**
     * 开始检查本view的可见性，首次展示时上报展示并回调
     *
     * @param ad
     */
    private void checkViewVisibility(final Ad ad) {
        // Only the first impression of each ad is reported: the flag is reset for the ad being
        // registered.
        mHasReportShowed = false;
        // The listener captures this ad. Its first call reports the third-party impression URL,
        // marks the ad as shown in the controller, and posts onBannerImpression.
        mCheckImpressionListener = new ImpressionListener() {
            @Override
            public void onLoggingImpression() {
                if (ad == null) {
                    return;
                }
                if (mHasReportShowed) {
                    return;

                }
                mHasReportShowed = true;
                Logger.d("UsAppLockerAd", "to report imp pkg:" + ad.getPkg());
                ReportFactory.reportTracking(ad.getThirdImpUrl());
                // 记录广告已展示
                if (mBannerController != null) {
                    mBannerController.setAdShowed(ad);
                }
                if (mListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onBannerImpression(BannerView.this);
                        }
                    });
                }
            }
        };
        // The helper watches this BannerView rather than the view passed to
        // registerViewForInteraction; onPause, onResume and unregisterView forward to it.
        mPicksViewCheckHelper = new BannerPicksViewCheckHelper(AdSdk.getContext(), this, mCheckImpressionListener);
        mPicksViewCheckHelper.startWork();
    }

    /**
     * Walks the tree depth-first and adds each view and every descendant. The set keeps a view
     * that is reached twice from being stored twice.
     */
    private void collectAllSubviews(Set<View> subViews, View view) {
        subViews.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View subView = viewGroup.getChildAt(i);
                collectAllSubviews(subViews, subView);
            }
        }
    }

    private void notifyResult(int type, final View view, final int errorCode) {
        notifyResult(type, view, errorCode, 0, null);
    }

    /**
     * With no banner listener set, nothing runs at all: the loaded view is not added and
     * impression checking does not start.
     */
    private void notifyResult(final int type, final View view, final int errorCode, final int pcache, final Ad ad) {
        if (mListener == null) {
            return;
        }
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single onBannerLoaded is sent per load. If the controller needs a prepared
                // WebView, it is sent here on LOADED; otherwise it is sent on PREPARED.
                if (type == IUsViewListener.LOADED) {
                    removeAllViews();
                    addView(view);
                    if (mBannerController != null && mBannerController.needPrepareWebView()) {
                        Logger.d(TAG, "banner notifyResult onBannerLoaded type LOADED");
                        mListener.onBannerLoaded(BannerView.this, pcache);
                    }
                    // Registers the container itself, so the collected tree includes the ad view
                    // just added.
                    registerViewForInteraction(BannerView.this, ad);
                    if (mPrepareWebviewListener != null) {
                        mPrepareWebviewListener.onWebViewPreparedSuccess();
                    }

                } else if (type == IUsViewListener.FAILED) {
                    if (mPrepareWebviewListener != null) {
                        mPrepareWebviewListener.onWebViewPreparedFailed(errorCode);
                    } else {
                        mListener.onBannerFailed(BannerView.this, errorCode);
                    }
                } else if (type == IUsViewListener.CLICKED) {
                    mListener.onBannerClicked(BannerView.this);
                } else if (type == IUsViewListener.PREPARED) {

                    if (mBannerController != null && !mBannerController.needPrepareWebView()) {
                        Logger.d(TAG, "banner notifyResult onBannerPrepared type PREPARED");
                        mListener.onBannerLoaded(BannerView.this, pcache);
                    }

                } else if (type == IUsViewListener.PREPARE_FAILED) {
                    // Unlike FAILED, a prepare failure always goes to the banner listener, even
                    // when a prepare-WebView listener is set.
                    mListener.onBannerFailed(BannerView.this, errorCode);
                }
            }
        });
    }

    private void notifyResult(int type, final View view, final int errorCode, final Ad ad) {
        notifyResult(type, view, errorCode, 0, ad);
    }

    /**
     * Runs the check and the controller call on the IO thread, so prepareLoad returns without
     * waiting.
     */
    private void preparedWebview() {
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                // 仅在不需要预加载webview且尚未预加载时执行
                if (mBannerController == null || mIsPrepared || mNeedPrepareWebView) {
                    return;
                }
                Logger.d(TAG, "Banner>>>>>>>preparedWebview()");
                mIsPrepared = true;
                mBannerController.preparedWebview();
            }
        });
    }

    /**
     * Stops impression checking before views are removed, then releases the controller. The
     * controller reference is kept, so later calls still reach the destroyed controller.
     */
    public void destroy() {
        Logger.d(TAG, "banner destroy");
        unregisterView();
        removeAllViews();
        if (mBannerController != null) {
            mBannerController.destroy();
        }
    }

    public boolean getNeedPrepareView() {
        return mNeedPrepareWebView;
    }

    /**
     * 返回广告价格
     */
    public float getPrice() {
        // Uses the ad most recently stored by onAdPrepared or onLoaded; before either arrives the
        // price is 0.
        if (mAd != null) {
            return mAd.getPrice();
        }
        return 0f;
    }

    public boolean isIsWebViewPrepared() {
        if (mBannerController != null) {
            return mBannerController.isIsWebViewPrepared();
        }
        return false;
    }

    public void loadAd() {
        if (mBannerController == null || TextUtils.isEmpty(mPosId)) {
            // Reported through the FAILED path: to the prepare-webview listener when one is set,
            // else to the banner listener.
            notifyResult(IUsViewListener.FAILED, null, 129);
            return;
        }
        // Recorded before the controller starts, so the costs reported by the callbacks include
        // the whole load.
        mLoadStartTime = System.currentTimeMillis();
        Logger.d(TAG, "loadAd");
        mBannerController.setPrefabEcpm(prefabEcpm);
        mBannerController.setPosId(mPosId);
        mBannerController.setLoadTimeout(loadTimeout);
        mBannerController.setNeedPrepareView(mNeedPrepareWebView);
        mBannerController.setRequestMode(requestMode);
        // A fresh callback object is installed on every load; all of them report through this
        // view's current listeners.
        mBannerController.setBannerControlCallBack(new IUsViewListener());
        mBannerController.loadAd();

        HashMap<String, String> extra = new HashMap<>();
        // The load event carries code 0 and cost 0, since nothing has been measured yet.
        BrandReport.report(Const.Event.BannerView_loadAd, null, mPosId, 0, 0, extra);
    }

    @Override
    public void loadCommonAd() {
        loadAd();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onPause() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.onPause();
        }
    }

    public void onResume() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.onResume();
        }
    }

    /**
     * 预加载
     */
    public void prepareLoad() {
        Logger.d(TAG, "Banner>>>>>>> AdManager will load this Ad");
        Logger.d(TAG, "prepareLoad");
        // Has an effect only when WebView preparation is turned off and has not run yet.
        preparedWebview();
    }

    /**
     * 收集view及其所有子view，并开始检查展示
     *
     * @param view
     */
    public void registerViewForInteraction(View view, final Ad ad) {
        // Unregisters first, so the previous helper is stopped and the old subview set is cleared
        // before the new tree is collected.
        unregisterView();
        collectAllSubviews(mSubViews, view);
        checkViewVisibility(ad);
    }

    public void setBannerAdListener(BannerListener listener) {
        mListener = listener;
    }


    @Override
    public void setCommonRawAd(Ad ad) {
        if (mBannerController != null) {
            mBannerController.setCommonAd(ad);
        }
    }

    public void setLoadAdTimeout(int milliSecond) {
        // Values of 100 or less are logged and ignored, keeping the previous timeout: 100 is
        // rejected, 101 is accepted.
        if (milliSecond > 100) {
            loadTimeout = milliSecond;
        } else {
            Logger.e(TAG, "invalid params:" + milliSecond + " is too short");
        }
    }

    /**
     * Read by loadAd, which hands it to the controller, and by preparedWebview, which skips early
     * preparation while it is true.
     */
    public void setNeedPrepareView(boolean needPrepareWebView) {
        mNeedPrepareWebView = needPrepareWebView;
    }

    public void setPosId(String posId) {
        mPosId = posId;
    }

    public void setPrefabEcpm(Double preBidParam) {
        this.prefabEcpm = preBidParam;
    }

    public void setPrepareWebviewListener(BannerPrepareWebviewListener listener) {
        mPrepareWebviewListener = listener;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    /**
     * Stops the current helper and drops the collected views and the impression listener. It can
     * be called repeatedly, and also before anything was registered.
     */
    public void unregisterView() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.stopWork("unregisterView");
        }
        if (mSubViews != null) {
            mSubViews.clear();
        }
        mCheckImpressionListener = null;
    }

    /**
     * Adapts controller callbacks. Each one stores the ad when given, forwards a type code to
     * notifyResult, and sends a BrandReport with the elapsed time.
     */
    private class IUsViewListener implements BannerViewController.UsControlCallBack {

        /**
         * Type codes read by notifyResult to choose which listener method to call.
         */
        public static final int LOADED = 0;
        public static final int FAILED = 1;
        public static final int CLICKED = 2;
        public static final int PREPARED = 3;
        public static final int PREPARE_FAILED = 4;

        @Override
        public void onAdPrepareFail(int errorCode) {
            Logger.d(TAG, "banner view prepared failed");
            notifyResult(PREPARE_FAILED, null, errorCode);

            HashMap<String, String> extra = new HashMap<>();
            long costMs = System.currentTimeMillis() - mLoadStartTime;
            BrandReport.report(Const.Event.BannerView_onAdPrepareFail, null, mPosId, errorCode, costMs, extra);
        }

        @Override
        public void onAdPrepared(Ad ad) {
            Logger.d(TAG, "banner view prepared");
            // Stored before notifyResult posts to the UI thread, so getPrice already returns this
            // ad's price inside onBannerLoaded.
            mAd = ad;
            notifyResult(PREPARED, null, 0);

            HashMap<String, String> extra = new HashMap<>();
            long costMs = System.currentTimeMillis() - mLoadStartTime;
            BrandReport.report(Const.Event.BannerView_onAdPrepared, null, mPosId, 0, costMs, extra);
        }

        @Override
        public void onClicked() {
            Logger.d(TAG, "banner view onClicked");
            notifyResult(CLICKED, null, 0);

            HashMap<String, String> extra = new HashMap<>();
            long costMs = System.currentTimeMillis() - mLoadStartTime;
            BrandReport.report(Const.Event.BannerView_onClicked, null, mPosId, 0, costMs, extra);
        }

        @Override
        public void onFailed(int errorCode) {
            Logger.d(TAG, "banner view onFailed:" + errorCode);
            notifyResult(FAILED, null, errorCode);

            HashMap<String, String> extra = new HashMap<>();
            long costMs = System.currentTimeMillis() - mLoadStartTime;
            BrandReport.report(Const.Event.BannerView_onFailed, null, mPosId, errorCode, costMs, extra);
        }

        @Override
        public void onLoaded(View view, int PCacheValue, Ad ad) {
            Logger.d(TAG, "banner view onLoaded:" + view);
            mAd = ad;
            // The cache value is passed through as pcache to onBannerLoaded when the controller
            // needs a prepared WebView.
            notifyResult(LOADED, view, 0, PCacheValue, ad);

            HashMap<String, String> extra = new HashMap<>();
            long costMs = System.currentTimeMillis() - mLoadStartTime;
            BrandReport.report(Const.Event.BannerView_onLoaded, null, mPosId, 0, costMs, extra);
        }
    }

    /**
     * App-facing callbacks, all delivered on the UI thread by notifyResult or by the impression
     * listener.
     */
    public interface BannerListener {
        void onBannerClicked(BannerView banner);

        void onBannerFailed(BannerView banner, int errorCode);

        void onBannerImpression(BannerView bannerView);

        void onBannerLoaded(BannerView banner, int pcache);

        void onBannerPrepared(BannerView banner);
    }

    /**
     * When set, receives success after a LOADED result and takes over FAILED results from the
     * banner listener.
     */
    public interface BannerPrepareWebviewListener {

        void onWebViewPreparedFailed(int errorCode);

        void onWebViewPreparedSuccess();
    }

    /**
     * Implemented in checkViewVisibility and called by BannerPicksViewCheckHelper when it detects
     * an impression.
     */
    public interface ImpressionListener {
        void onLoggingImpression();

    }
}
