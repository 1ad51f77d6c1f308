/*
 * Loads one HTML or MRAID banner for a placement and reports the outcome to a UsControlCallBack.
 * loadAd starts a timeout timer, then either requests up to ten ads through AdRequestController or
 * reuses ads already queued in mListAd. issueNextLoadBanner takes ads from the head of that queue
 * and marks each unusable one as abandoned, until one decodes and is handed to
 * CustomEventBannerAdapter on the UI thread. The adapter reports back through
 * BannerControllerListener, which sizes the view and forwards loaded, failed and clicked events.
 * mBannerLoading gates the outcome callbacks, so only the first of loaded, failed or
 * prepare-failed reaches the callback. setPosId must be called before loadAd, otherwise the load
 * fails with code 129.
 */
package com.sdk.imp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.api.AdSdk;
import com.sdk.api.AdStatus;
import com.sdk.api.Const;
import com.sdk.imp.base.HtmlBannerWebView;
import com.sdk.imp.base.mraid.MraidBridge;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.market.MarketUtils;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.DeviceUtils;
import com.sdk.utils.Logger;
import com.sdk.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BannerViewController {

    private static final String AD_EXTENSION_H5 = "1";
    private static final String AD_EXTENSION_MRAID = "2";
    /**
     * Number of ads asked for in each network request, passed through setRequestNum.
     */
    private static final int AD_NUMBER = 10;
    /**
     * Default load timeout in milliseconds, used by Timer.schedule; 600000 ms is ten minutes.
     */
    private static final int DEFAULT_TIME_OUT = 600000;
    private HtmlBannerWebView htmlBannerWebView;
    private BannerControllerListener mBannerControllerListener;
    private UsControlCallBack mUsControlCallBack;
    private MraidBridge.MraidWebView mMraidWebView;
    /**
     * Queue of candidate ads: responses and setCommonAd append to it, issueNextLoadBanner removes
     * index 0, and notifyAdPrepared peeks at index 0.
     */
    private List<Ad> mListAd = new ArrayList();
    private String mPosId;
    private Context mContext;
    private AdRequestController mRequestController;
    /**
     * Only 1, 2 or 3 are accepted by setRequestMode; the value is passed to the request controller
     * on every network load.
     */
    private int requestMode = 1;
    private boolean mIsWebViewPrepared = false;
    /**
     * True while a load is running; it blocks a second loadAd or loadFromAdList, and the first
     * outcome notification clears it.
     */
    private boolean mBannerLoading = false;
    private int mLoadTimeout = DEFAULT_TIME_OUT;
    private Timer mTimeoutTask;
    private int mIABType = 1;
    private AdRequestController.UsAdListener mListener;
    /**
     * When true, each network response immediately starts rendering the head ad. When false, a
     * response only reports prepared and stops the timer, and rendering waits for preparedWebview.
     */
    private boolean mNeedPrepareWebView = true;
    /**
     * Makes the first preparedWebview call render, whatever mNeedPrepareWebView says.
     */
    private boolean amberForcePrepare = false;
    /**
     * Markup from the most recent parse; parseHtmlData copies it into a final local before posting
     * the render.
     */
    private  String adHtmlStr = "";
    private  boolean isMraidAd = false;
    /**
     * When non-null, it is sent as the "bidf" extra parameter on network requests.
     */
    private Double prefabEcpm ;

    public BannerViewController(Context context) {
        mContext = context;
        mListener = new AdRequestController.UsAdListener() {
            @Override
            public void onAdLoaded(AdResponse response) {
                // A null response falls through to onFailed, which then reports the default code
                // 124.
                if (response != null) {
                    Logger.d("UsBannerView", "banner ad response load success:" + mNeedPrepareWebView);
                    // If a response carries no ads and mNeedPrepareWebView is false, nothing is
                    // notified here, and the load ends only through the timeout task.
                    mListAd.addAll(response.getAds());
                    if (mListAd.size() > 0) {
                        adPrepared();
                    }
                    if (mNeedPrepareWebView) {
                        issueNextLoadBanner();
                    }
                    Map<String, String> data = new HashMap<>();
                    data.put("need_prepare_webview", mNeedPrepareWebView ? "1" : "0");
                    data.put("ad_count", response.getAds().size() + "");
                    BrandReport.report(Const.Event.BannerViewController_onAdLoaded, null, mPosId, 0, 0, data);
                } else {
                    onFailed(response);
                }
            }

            @Override
            public void onFailed(AdResponse response) {
                // Code used when no response object carries its own error code.
                int code = 124;
                if (response != null) {
                    code = response.getErrorCode();
                    Logger.e("UsBannerView", "banner ad response load error :" + code);
                }
                notifyPrepareFailed(code);
                Map<String, String> data = new HashMap<>();
                data.put("need_prepare_webview", mNeedPrepareWebView ? "1" : "0");
                BrandReport.report(Const.Event.BannerViewController_onFailed, null, mPosId, 0, 0, data);
            }
        };
    }

    private void adPrepared() {
        if (mListAd != null && !mListAd.isEmpty()) {
            notifyAdPrepared();
        }
    }

    /**
     * Works recursively: each ad that is not a banner or fails to parse is marked ABANDON, and the
     * next one is tried. An empty queue fails with 124. A null entry is removed without trying the
     * next one or notifying.
     */
    private void issueNextLoadBanner() {
        if (mListAd == null || mListAd.isEmpty()) {
            notifyPrepareFailed(124);
        } else {
            Ad ad = mListAd.remove(0);
            if (ad != null) {
                if (!loadBannerFromAd(ad)) {
                    Logger.d("UsBannerView", "banner has cache ad data");
                    ReportFactory.updateAdStatus(mPosId, ad, AdStatus.ABANDON);
                    issueNextLoadBanner();
                }
            }
        }
    }

    /**
     * In non-prepare mode, being prepared ends the load phase, so the timer stops; in prepare mode
     * it keeps running until the render reports back. mBannerLoading stays set, so a later
     * onLoaded can still be delivered. The ad passed is whatever sits at the queue head when the
     * runnable runs, or null if the queue is empty by then.
     */
    private void notifyAdPrepared() {
        if (!mNeedPrepareWebView) {
            stopTimeoutTask();
        }
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLoading && mUsControlCallBack != null) {
                    Ad ad = null;
                    if (mListAd != null && !mListAd.isEmpty()) {
                        ad = mListAd.get(0);
                    }
                    mUsControlCallBack.onAdPrepared(ad);
                }
            }
        });
    }

    /**
     * Failure during rendering, as opposed to failure to obtain an ad; it is delivered on the UI
     * thread and only while a load is still running.
     */
    private void notifyFailed(int error) {
        stopTimeoutTask();
        final int code = error;
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLoading) {
                    mBannerLoading = false;
                    if (mUsControlCallBack != null) {
                        mUsControlCallBack.onFailed(code);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not posted. If setViewSize rejects the view, the callback gets
     * onFailed(125) instead of onLoaded.
     */
    private void notifyLoaded(int appShowType, View webView, int pcache, Ad ad) {
        Logger.d("UsBannerView", "banner controller notifyLoaded:" + mBannerLoading);
        stopTimeoutTask();
        if (mBannerLoading) {
            mBannerLoading = false;
            if (mUsControlCallBack != null) {
                if (setViewSize(appShowType, webView)) {
                    mIsWebViewPrepared = true;
                    mUsControlCallBack.onLoaded(webView, pcache, ad);
                } else {
                    mUsControlCallBack.onFailed(125);
                }
            }
        }
    }

    /**
     * Failure to obtain a usable ad: 124 when none is available, 128 on timeout, 129 without a
     * position id, or the response's own error code.
     */
    private void notifyPrepareFailed(int error) {
        stopTimeoutTask();
        final int code = error;
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLoading) {
                    mBannerLoading = false;
                    if (mUsControlCallBack != null) {
                        mUsControlCallBack.onAdPrepareFail(code);
                    }
                }
            }
        });
    }

    /**
     * Decodes the ad's Base64 html and returns true once the render has been posted. It returns
     * false on empty html, a decode exception or zero decoded bytes, so the caller abandons the ad
     * and tries the next.
     */
    private boolean parseHtmlData(final Ad ad) {
        Map<String, String> data = new HashMap<>();
        data.put("need_prepare_webview", mNeedPrepareWebView ? "1" : "0");
        data.put("html", ad.getHtml());
        BrandReport.report(Const.Event.BannerViewController_parseHtmlData, null, mPosId, 0, 0, data);
        if (ad != null && mContext != null && !TextUtils.isEmpty(ad.getHtml())) {
            byte[] bytes;
            try {
                bytes = Base64.decode(ad.getHtml(), Base64.DEFAULT);
            } catch (Exception e) {
                Logger.d("UsBannerView", "banner Base64 decode html error");
                return false;
            }
            if (bytes != null && bytes.length != 0) {

                // Test switches replace the decoded markup: the forced MRAID model also forces
                // MRAID rendering, while mock data keeps the ad's own MRAID flag.
                if (AdSdk.isForceUseMraidTestModel()) {
                    adHtmlStr  = AdSdk.mraidTestModel;
                    isMraidAd  = true;
                }else {
                    adHtmlStr  = new String(bytes);
                    // An ad with fw equal to 5 is rendered as MRAID.
                    isMraidAd = ad.getFw() == 5? true:false;
                    if (AdSdk.isTestDataEnable() && !TextUtils.isEmpty(MockBannerData.bannerMockData)) {
                        adHtmlStr  = MockBannerData.bannerMockData;
                    }
                }

                // The listener is stored in the field and also captured. The posted runnable
                // checks the field, so a destroy() before it runs skips creating the adapter.
                final BannerControllerListener listener = mBannerControllerListener = new BannerControllerListener(ad);
                // Fields are copied to finals so a later parse cannot change the markup or flag
                // that this render uses.
                final String html = adHtmlStr;
                final boolean mraid = isMraidAd;
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBannerControllerListener != null) {
                            new CustomEventBannerAdapter(mContext, listener, html, mraid, mPosId).loadAd();
                        }
                    }
                });

                return true;
            } else {
                Logger.d("UsBannerView", "banner parse html is empty");
                return false;
            }
        } else {
            return false;
        }
    }

    private void setAdShowedNew(final Ad ad) {
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                ReportFactory.updateAdStatus(mPosId, ad);
            }
        });
    }

    /**
     * 适配banner需求
     */
    private boolean setViewSize(int appShowType, View view) {
        // Gives the view the ad's size converted from dips, scaled down to fit the screen with its
        // aspect ratio kept. Example: if the ad converts to 960x150 pixels on a 720x1280 screen,
        // the width exceeds the screen; 960*1280 > 150*720, so ratio = 0.75, which gives 720x112.
        // It returns false for show type 0, a null view or any exception, which becomes code 125.
        try {
            if (appShowType == 0 || view == null) {
                return false;
            }
            Ad ad = mBannerControllerListener.ad;
            FrameLayout.LayoutParams layoutParams;
            int height, width;
            width = DeviceUtils.dipsToIntPixels(ad.getWidth(), mContext);
            height = DeviceUtils.dipsToIntPixels(ad.getHeight(), mContext);
            // Non-positive dimensions leave the view's layout params untouched, but the method
            // still returns true.
            if (width > 0 && height > 0) {
                layoutParams = new FrameLayout.LayoutParams(width, height);
            } else {
                layoutParams = null;
            }
            if (layoutParams != null) {
                int screenWidth = DeviceUtils.getScreenWidth(mContext);
                int screenHeight = DeviceUtils.getScreenHeight(mContext);
                if (screenWidth < layoutParams.width || screenHeight < layoutParams.height) {
                    // Compares the ad's and the screen's aspect ratios by cross-multiplying; an ad
                    // relatively wider than the screen is fitted by width, otherwise by height.
                    if (layoutParams.width * screenHeight > layoutParams.height * screenWidth) {
                        float ratio = (float) screenWidth / layoutParams.width;
                        layoutParams.width = screenWidth;
                        layoutParams.height = (int) (height * ratio);
                    } else {
                        float ratio = (float) screenHeight / layoutParams.height;
                        layoutParams.height = screenHeight;
                        layoutParams.width = (int) (width * ratio);
                    }
                }
                view.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            Log.e("stacktrace_tag", "stackerror:", ex);
            return false;
        }
        return true;
    }

    private void startTimeoutTask() {
        // Cancels any earlier timer so only one timeout is pending. On expiry it runs on the
        // Timer's own thread, and notifyPrepareFailed moves the callback to the UI thread.
        stopTimeoutTask();
        Log.d("UsBannerView", "startTimeoutTask: ");
        mTimeoutTask = new Timer();
        mTimeoutTask.schedule(new TimerTask() {
            @Override
            public void run() {
                stopTimeoutTask();
                notifyPrepareFailed(128);
            }
        }, mLoadTimeout);
    }

    private void stopTimeoutTask() {
        Log.d("UsBannerView", "stopTimeoutTask: ");
        if (mTimeoutTask != null) {
            mTimeoutTask.purge();
            mTimeoutTask.cancel();
            // Clearing the reference makes later stop calls do nothing.
            mTimeoutTask = null;
        }
    }

    /**
     * Nulling the callback and listener field makes renders and notifications already posted skip
     * their work.
     */
    public void destroy() {
        Logger.d("UsBannerView", "banner controller destroy");
        stopTimeoutTask();
        if (htmlBannerWebView != null) {
            htmlBannerWebView.destroy();
        }
        if (mMraidWebView != null) {
            mMraidWebView.destroy();
        }
        mListener = null;
        mBannerControllerListener = null;
        mUsControlCallBack = null;
    }

    public BannerControllerListener getBannerControllerListener() {
        return mBannerControllerListener;
    }

    /**
     * Only ads with show type 2 and non-empty html count as banners.
     */
    public boolean isBannerAdData(Ad baseAd) {
        if (baseAd == null) {
            return false;
        }
        if (baseAd.getAppShowType() != 2 || baseAd.getHtml().isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isIsWebViewPrepared() {
        return mIsWebViewPrepared;
    }

    public void loadAd() {
        if (!mBannerLoading) {
            // The flag and timer are set before the position id check, so failure 129 passes
            // through the same gate as every other outcome.
            mBannerLoading = true;
            startTimeoutTask();
            if (TextUtils.isEmpty(mPosId)) {
                notifyPrepareFailed(129);
            } else if (mListAd.isEmpty()) {
                // The controller is created once and reused; the request count and listener are
                // set only at creation.
                if (mRequestController == null) {
                    mRequestController = new AdRequestController(mPosId);
                    mRequestController.setRequestNum(AD_NUMBER);
                    mRequestController.setListener(mListener);
                }
                if(prefabEcpm != null) {
                    Map<String, String> prefabEcpmParams = new HashMap<>();
                    prefabEcpmParams.put("bidf", String.valueOf(prefabEcpm));
                    mRequestController.setExtraParams(prefabEcpmParams);
                }
                mRequestController.setRequestModel(requestMode);
                mRequestController.load();
                HashMap<String, String> params = new HashMap<>();
                BrandReport.report(Const.Event.BannerViewController_loadAd, null, mPosId, 0, 0, params);
            } else {
                // Ads left from an earlier response are used without a network call.
                Logger.d("UsBannerView", "banner has cache ad data");
                notifyAdPrepared();
                if (mNeedPrepareWebView) {
                    issueNextLoadBanner();
                }
            }
        }
    }

    /**
     * Non-banner ads are reported with their extension and show type before returning false.
     */
    public boolean loadBannerFromAd(Ad ad) {
        if (ad == null) {
            return false;
        }
        if (!isBannerAdData(ad)) {
            Logger.e("UsBannerView", ad.getTitle() + " is not banner ad,ad extension :" + ad.getExtension() + ",showtype:" + ad.getAppShowType());
            Map<String, String> data = new HashMap<>();
            data.put("need_prepare_webview", mNeedPrepareWebView ? "1" : "0");
            data.put("ad_extension", ad.getExtension());
            data.put("showType", ad.getAppShowType() + "");
            BrandReport.report(Const.Event.BannerViewController_loadBannerFromAd, null, mPosId, 0, 0, data);
            return false;
        }
        return parseHtmlData(ad);
    }

    /**
     * Starts from the given ads with no network request and no timeout timer, and renders at once
     * regardless of mNeedPrepareWebView.
     */
    public void loadFromAdList(List<Ad> list) {
        if (!mBannerLoading && list != null && !list.isEmpty()) {
            mBannerLoading = true;
            mListAd.addAll(list);
            issueNextLoadBanner();
        }
    }

    public boolean needPrepareWebView() {
        return mNeedPrepareWebView;
    }

    /**
     * The first call always renders the next queued ad. Later calls render only in non-prepare
     * mode, because in prepare mode each response already starts a render.
     */
    public void preparedWebview() {
        if (!amberForcePrepare) {
            Logger.d("UsBannerView", "prepareLoad");
            issueNextLoadBanner();
            amberForcePrepare = true;
            return;
        }
        if (mNeedPrepareWebView) {
            return;
        }
        issueNextLoadBanner();
    }

    public void setAdShowed(Ad ad) {
        if (ad != null) {
            Logger.d("UsBannerView", "banner ad to update AdStatus :" + ad.getTitle());
            // Uses the ad's own position id rather than mPosId.
            ReportFactory.updateAdStatus(ad.getPosid(), ad);
        }
    }

    public void setBannerControlCallBack(UsControlCallBack usControlCallBack) {
        mUsControlCallBack = usControlCallBack;
    }

    /**
     * A queued ad makes the next loadAd take the cached path instead of a network request.
     */
    public void setCommonAd(Ad ad) {
        if (ad != null) {
            mListAd.add(ad);
        }
    }

    public void setIABType(int iABType) {
        mIABType = iABType;
    }

    public void setLoadTimeout(int timeout) {
        // Non-positive values are ignored; a new value takes effect at the next startTimeoutTask.
        if (timeout > 0) {
            mLoadTimeout = timeout;
        }
    }

    public void setNeedPrepareView(boolean needPrepareWebView) {
        mNeedPrepareWebView = needPrepareWebView;
    }

    public void setPosId(String posId) {
        mPosId = posId;
    }

    public void setPrefabEcpm(Double prefabEcpm) {
        this.prefabEcpm = prefabEcpm;
    }

    public void setRequestMode(int mode) {
        // Any other mode is ignored, and the previous one is kept.
        if (mode != 1 && mode != 3 && mode != 2) {
            return;
        }
        requestMode = mode;
    }

    /**
     * Bound to a single ad for one render. The outer field points at the latest instance, and
     * setViewSize reads the ad's dimensions through it.
     */
    public class BannerControllerListener implements CustomEventBannerAdapter.Listener {
        private Ad ad;

        public BannerControllerListener(Ad ad) {
            this.ad = ad;
        }

        /**
         * A click on the MRAID view opens the ad's package url through mraidPerformClick; it does
         * nothing when that url is empty.
         */
        private void registerMraidViewClick(final MraidBridge.MraidWebView mraidView) {
            mraidView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ad != null) {
                        String pkgUrl = ad.getPkgUrl();
                        if (!TextUtils.isEmpty(pkgUrl)) {
                            Logger.d("UsBannerView", "banner mraid register perform click");
                            mraidView.mraidPerformClick(pkgUrl);
                        }
                    }
                }
            });
        }

        public boolean canShow() {
            if (ad != null) {
                return ad.isAvailAble();
            }
            return false;
        }

        public Ad getAd() {
            return ad;
        }

        /**
         * Builds a throwaway ad from the uri's pkg, pkg_url and link query parameters, with mt
         * type 4, and opens or downloads it without reporting. Any exception turns into failure
         * 126 through notifyFailed.
         */
        @Override
        public void handleClick(Uri uri) {
            if (uri != null) {
                Logger.d("UsBannerView", "banner handle deeplink");
                try {
                    String pkg = uri.getQueryParameter("pkg");
                    String pkg_url = uri.getQueryParameter("pkg_url");
                    String deep_link = uri.getQueryParameter("link");
                    Ad ad = Ad.createAd(pkg);
                    ad.setMtType(4);
                    ad.setPkgUrl(pkg_url);
                    ad.setDeepLink(deep_link);
                    MarketUtils.openOrDownloadAdNoReport(mContext, ad.getPosid(), ad, null);
                } catch (Exception e) {
                    notifyFailed(126);
                }
            }
        }

        public void logReport(Const.Event event, int resultCode, long loadDuration, Map<String, String> data) {
            BrandReport.report(event, ad, mPosId, resultCode, loadDuration, data);
        }

        @Override
        public void onBannerClicked() {
            if (mUsControlCallBack != null) {
                mUsControlCallBack.onClicked();
                if (ad != null) {
                    Logger.d("UsBannerView", "banner report clicktrackingurl");
                    ReportFactory.reportTracking(ad.getClickTrackingUrl());
                }
            }
        }

        @Override
        public void onBannerFailed(int errorCode) {
            notifyFailed(errorCode);
        }

        @Override
        public void onBannerLoaded(View webView) {
            Logger.d("UsBannerView", "banner controller onBannerLoaded:" + webView);
            if (webView != null) {
                if (webView instanceof HtmlBannerWebView) {
                    htmlBannerWebView = (HtmlBannerWebView) webView;
                } else if (webView instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) webView;
                    for (int i = 0; i < frameLayout.getChildCount(); i++) {
                        View itemView = frameLayout.getChildAt(i);
                        if (itemView != null && itemView instanceof MraidBridge.MraidWebView) {
                            MraidBridge.MraidWebView mraidWebView = (MraidBridge.MraidWebView) itemView;
                            mMraidWebView = mraidWebView;
                            if (ad != null) {
                                registerMraidViewClick(mraidWebView);
                            }
                        }
                    }
                }
                notifyLoaded(ad.getAppShowType(), webView, ad.getPcache(), ad);
            }
        }

        public void setAdShowed() {
            if (ad != null) {
                Logger.d("UsBannerView", "banner ad to update AdStatus :" + ad.getTitle());
                ReportFactory.updateAdStatus(ad.getPosid(), ad);
            }
        }
    }

    /**
     * onAdPrepared and onAdPrepareFail report whether an ad was obtained; onLoaded and onFailed
     * report the render. The int passed to onLoaded is the ad's pcache value.
     */
    public interface UsControlCallBack {
        void onAdPrepareFail(int i);

        void onAdPrepared(Ad ad);

        void onClicked();

        void onFailed(int i);

        void onLoaded(View webView, int i, Ad ad);
    }
}
