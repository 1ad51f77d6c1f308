/*
 * Loads one video ad for a placement and builds its playable view, or preloads material for
 * several ads ahead of time, and relays playback events to the caller's listener. load or preload
 * records the mode, listener and start time and checks the network and parameters. loadAdList then
 * fetches a list of ads, drops those failing the validity and optional package filters, and hands
 * the rest to loadAdMaterial, which tries them one at a time through loadMaterial. mLoadMode and
 * mLoadState are shared by all these callbacks and decide which listener and report event each
 * outcome uses. Getters and playback controls delegate to the built VCViewBase once it exists.
 */
package com.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sdk.imp.BrandsConst;
import com.sdk.imp.UIConfig;
import com.sdk.imp.VCAdMaterialLoader;
import com.sdk.imp.VCAdViewBuilder;
import com.sdk.imp.VCViewBase;
import com.sdk.imp.VastAgent;
import com.sdk.imp.VastModel;
import com.sdk.imp.dislrucache.CacheUtil;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Logger;
import com.sdk.utils.NetworkUtil;
import com.sdk.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏广告
 */
public class VideoCardAd {
    private static final String TAG = VideoCardAd.class.getSimpleName();

    /**
     * Default for mAdShowTime; setAdShowTime can replace it with any positive value.
     */
    private static final int COUNT_DOWN_SECONDS = 5;

    /**
     * Handed to MarketConfig in the constructor as the placement's default expiry.
     */
    private static final long AD_DEFAULT_CACHE_TIME = 3600L; // seconds

    /**
     * Values meant for setVideoScaleType, which stores whatever int it gets into mUIConfig without
     * checking it against these.
     */
    public static final int SCALE_CENTER_INSIDE = 1;
    public static final int SCALE_CENTER_CROP = 2;
    /**
     * Default preload target: preload reports success once this many ads have had their material
     * loaded.
     */
    private static final int DEFAULT_PRELOAD_AD_COUNT = 1;

    /**
     * 广告加载回调
     */
    public interface VideoCardAdLoadListener extends ErrorCallback {
        /**
         * 广告加载成功后的回调
         */
        void onLoadSuccess(View splashView, int adType, int pcache);
    }

    /**
     * 广告预加载回调
     */
    public interface VideoCardAdPreloadListener extends ErrorCallback {
        /**
         * 广告预加载成功后的回调
         */
        void onLoadSuccess(int count);
    }

    /**
     * 开屏广告统一的错误码回调
     */
    public interface ErrorCallback {
        void onFailed(int errorCode);
    }

    /**
     * 广告事件回调
     */
    public interface BrandVideoCardAdListener {


        /**
         * 点击了解更多时回调
         */
        void onLearnMore(String url);

        /**
         * 展示曝光回调
         */
        void onImpression();

        /**
         * 跳过回调
         */
        void onSkip();

        /**
         * 进度回调
         */
        void onKeyPercentProgress(float progressSeconds);

        /**
         * 重播回调
         */
        void onReplay();

        /**
         * 开屏广告播放完毕回调
         */
        void onFinished();

    }

    /**
     * 预加载的意思是提前加载一定数量的广告
     */
    private enum LoadMode {
        /**
         * LOAD builds a view and answers through the load listener; PRELOAD only loads material
         * and answers with a count through the preload listener.
         */
        LOAD, PRELOAD
    }

    /**
     * Load 和 Preload 共用 loadState
     */
    private enum LoadState {
        /**
         * Ordered by mValue so bigThan can compare stages; ERROR (6) ranks above READY (5), which
         * keeps isLoading false after a failure.
         */
        IDLE(0), LOADING_AD(1), AD_LOADED(2), LOADING_MATERIAL(3), MATERIAL_LOADED(4), READY(5), ERROR(
                6);

        private int mValue;

        private LoadState(int value) {
            mValue = value;
        }

        /**
         * Strict comparison on mValue, with a null argument counting as smaller. For example
         * LOADING_AD.bigThan(IDLE) is 1 > 0, true, while IDLE.bigThan(IDLE) is false.
         */
        private boolean bigThan(LoadState state) {
            return state != null ? mValue > state.mValue : true;
        }
    }

    private Context mContext;

    private String mPosId;

    /**
     * Counts material loads that succeeded, across all retries of one run; PRELOAD compares it
     * with mPreloadCount and reports it to the preload listener. It is never reset.
     */
    private int mLoadedAdCount = 0;

    private int mPreloadCount = DEFAULT_PRELOAD_AD_COUNT;

    /**
     * Returned by getAdShowTime; setAdShowTime accepts only positive values.
     */
    private int mAdShowTime = COUNT_DOWN_SECONDS;

    private boolean mVideoOnlyWifi = false;

    private boolean mClientHandleClickThrough = false;

    private boolean mSkipEnabled = true;

    /**
     * Set by the wrapper's onImpression; from then on canShow returns false.
     */
    private boolean mIsImpressioned = false;

    private boolean mClickMp4ToLandingPage = false;

    /**
     * Read by checkHorizontalVideoAd, so when true every ad with width >= height is filtered out.
     */
    private boolean mIsHorizontalVideoForbidden = false;

    /**
     * Read by checkVerticalVideoAd, so when true every ad taller than it is wide is filtered out.
     */
    private boolean mIsVerticalVideoForbidden = false;

    /**
     * When equal to 3000, loadAdList adds the extra request parameter reward=1.
     */
    private int mVext = 0;

    /**
     * Visibility flags and scale type written by the setShow* and setVideoScaleType setters;
     * handed to VCAdViewBuilder when the view is built.
     */
    private UIConfig mUIConfig = new UIConfig();

    /**
     * Caller's event listener. The view receives the wrapper from getVideoCardAdListener, which
     * reports each event and then forwards it here; destroy clears it.
     */
    private BrandVideoCardAdListener mSplashAdListener;

    private VideoCardAdLoadListener mLoadListener;

    private VideoCardAdPreloadListener mPreloadListener;

    /**
     * The ad whose view was built, or the ad given to loadCommonAd; report calls and getters read
     * it and fall back to defaults while it is null.
     */
    private Ad mAd;

    /**
     * Start time of load or loadCommonAd, used for the duration of BS_LOAD_* reports.
     */
    private long loadTime;

    /**
     * Start time of the list request, used for the duration of LOAD_PICKS_AD_* reports.
     */
    private long picksAdLoadTime;

    /**
     * Start time of preload, used for the duration of BS_PRELOAD_* reports.
     */
    private long preloadTime;

    /**
     * Assigned on every LOAD material success, including when the builder returned null.
     */
    private VCViewBase mSplashView;

    private VastModel mVastModel;
    /**
     * Number of ads asked for in each list request.
     */
    private int DEFAULT_REQUEST_NUM = 20;
    /**
     * Stays 0 until setVideoAspectRatio is called.
     */
    private float mWidthHeightRatio = 0;

    private LoadMode mLoadMode = LoadMode.LOAD;

    private LoadState mLoadState = LoadState.IDLE;
    /**
     * When non-null, sent with the request as the bidf extra parameter; null leaves the request
     * unchanged.
     */
    private Double prefabEcpm;

    /**
     * When non-empty, enables the package filter after the list loads; also passed to the view
     * builder.
     */
    private String mPkgName;

    /**
     * Passed to AdRequestController.setRequestModel; 1 unless setRequestMode changes it.
     */
    private int requestMode = 1;

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    /**
     * Registers the default expiry for this placement on every construction. It schedules disk
     * cache initialization on the IO thread only while CacheUtil reports it is not initialized.
     */
    public VideoCardAd(Context context, String posId,
                       BrandVideoCardAdListener listener) {
        mContext = context;
        mPosId = posId;
        mSplashAdListener = listener;

        MarketConfig.updateDefaultExpiredTimeSeconds(posId, AD_DEFAULT_CACHE_TIME);
        if (!CacheUtil.mIsInitialized) {
            BackgroundThread.runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    CacheUtil.initializeDiskCache(mContext);
                }
            });
        }
    }

    /**
     * Only ads with app show type 3 can pass. Width >= height counts as horizontal, so a 1280x720
     * ad goes to the horizontal check, a 720x1280 ad to the vertical one, and a square ad to the
     * horizontal one. Every other show type returns false.
     */
    private boolean checkAdIsValid(Ad ad) {
        if (ad == null) {
            Log.e(TAG, "checkAdIsValid: ad == null");
            return false;
        }

        if (ad.getAppShowType() == 3) {
            // 是视频插屏广告
            if (ad.getWidth() >= ad.getHeight()) {
                return checkHorizontalVideoAd(ad);
            } else {
                return checkVerticalVideoAd(ad);
            }
        } else {
            // Not support Img-ad now
            return false;
        }
    }

    /**
     * Needs non-empty ad HTML and horizontal video not forbidden.
     */
    private boolean checkHorizontalVideoAd(Ad ad) {
        return !TextUtils.isEmpty(ad.getHtml()) && !mIsHorizontalVideoForbidden;
    }

    /**
     * Needs non-empty ad HTML and vertical video not forbidden.
     */
    private boolean checkVerticalVideoAd(Ad ad) {
        return !TextUtils.isEmpty(ad.getHtml()) && !mIsVerticalVideoForbidden;
    }

    /**
     * On an empty posId or missing context it reports 129 through notifyError, so the listener of
     * the current mode receives it.
     */
    private boolean checkParameter() {
        if (TextUtils.isEmpty(mPosId) || mContext == null) {
            Log.e(TAG, "checkParameter: invalid parameter");
            notifyError(129);
            return false;
        }
        return true;
    }

    /**
     * Removes failing ads from the given list in place and returns that same list. Each removed ad
     * is also marked ABANDON on the IO thread through setAdShown.
     */
    private ArrayList<Ad> filterAdList(ArrayList<Ad> ads) {
        Iterator<Ad> iterator = ads.iterator();
        while (iterator.hasNext()) {
            Ad ad = iterator.next();
            if (!checkAdIsValid(ad)) {
                Log.d(TAG, "filterAdList: filter invalid ad, title = " + ad.getTitle());
                setAdShown(ad);
                iterator.remove();
            }
        }
        return ads;
    }

    /**
     * Keeps only ads whose extension allows mPkgName, according to checkAppStr. Unlike
     * filterAdList, it removes ads without marking them.
     */
    private ArrayList<Ad> filterPkgAdList(ArrayList<Ad> ads) {

        Iterator<Ad> iterator = ads.iterator();
        while (iterator.hasNext()) {
            Ad ad = iterator.next();
            Logger.d(TAG, "app locker get ad:" + ad.getPkg());
            if (!checkAppStr(ad.getExtension(), mPkgName)) {
                iterator.remove();
            }
        }

        return ads;
    }

    /**
     * Returns true when no package name is set or the ad carries no app list. Otherwise it parses
     * the extension JSON, reads the text under "app" as a JSON array and looks for an exact match.
     * For example, an app list of com.a and com.b gives true for com.b and false for com.c. Any
     * parse error returns false, so the ad is dropped.
     */
    private boolean checkAppStr(String extendStr, String pkName) {
        if(TextUtils.isEmpty(pkName) || checkExAppStrIsNull(extendStr)){
            return true;
        }
        try {
            JSONObject jsonString = new JSONObject(extendStr);
            String appStr = jsonString.optString("app","");
            JSONArray appAry = new JSONArray(appStr);
            for (int i = 0; i < appAry.length(); i++) {
                Log.d(TAG, "check app pkgName:"+pkName+",app str:"+appAry.get(i));
                if(pkName.equals(appAry.get(i))){
                    return true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true, meaning no app restriction, when the extension is empty, "app" is missing or
     * empty, the array is empty, or every entry is an empty string. It returns false at the first
     * non-empty entry. It also returns false on a parse error, or on a non-string entry, whose
     * cast throws into the catch. A malformed list therefore counts as a restriction, and
     * checkAppStr then drops the ad.
     */
    private boolean checkExAppStrIsNull(String extendStr) {
        if(TextUtils.isEmpty(extendStr)){
            return true;
        }
        try {
            JSONObject jsonString = new JSONObject(extendStr);
            String appStr = jsonString.optString("app","");
            Log.d(TAG, "extension app:"+appStr);
            if(TextUtils.isEmpty(appStr)){
                return true;
            }
            JSONArray appAry = new JSONArray(appStr);
            if (appAry.length() <= 0) {
                return true;
            }

            for (int i = 0; i < appAry.length(); i++) {
                if(!TextUtils.isEmpty((String) appAry.get(i))){
                    return false;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Fetch stage. The state guard reports 119 if load or preload already started a fetch on this
     * instance, because the state never returns to IDLE.
     */
    private void loadAdList() {
        Log.d(TAG, "loadAdList: ");
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Log.e(TAG, "loadAdList: network unavailable");
            notifyError(115);
            return;
        }

        if (mLoadState.bigThan(LoadState.IDLE)) {
            Log.e(TAG, "loadAdList: load/preload can only be called one time");
            notifyError(119);
            return;
        }

        // Set before the request is sent, so a second call arriving while it is in flight hits the
        // 119 guard.
        mLoadState = LoadState.LOADING_AD;

        picksAdLoadTime = System.currentTimeMillis();
        doReport(Const.Event.LOAD_PICKS_AD_START, 0, 0);

        // A new controller is created for each fetch, with requestMode, DEFAULT_REQUEST_NUM and
        // the extra parameters below.
        AdRequestController adRequestController = new AdRequestController(mPosId);
        adRequestController.setRequestModel(requestMode);
        adRequestController.setRequestNum(DEFAULT_REQUEST_NUM);
        if (mVext == 3000) {
            Map<String, String> params = new HashMap<>();
            params.put("reward", "1");
            adRequestController.setExtraParams(params);
        }
        // 设置了底价时，需要修改request
        if (prefabEcpm != null) {

            // String.valueOf on the Double gives text such as "1.5".
            Map<String, String> params = new HashMap<>();
            params.put("bidf", String.valueOf(prefabEcpm));
            adRequestController.setExtraParams(params);
        }

        // Only preload marks the request as a preload; load and loadCommonAd do not.
        if (mLoadMode == LoadMode.PRELOAD) {
            adRequestController.setPreload(true);
        }

        adRequestController.setListener(new AdRequestController.UsAdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                Log.d(TAG, "onAdLoaded: ");
                mLoadState = LoadState.AD_LOADED;
                // Copies the response's ads so the in-place filtering and the remove(0) calls in
                // loadAdMaterial do not modify the response's list.
                ArrayList<Ad> adList = new ArrayList<Ad>(adResponse.getAds());
                // An empty response fails with 124 before any LOAD_PICKS_AD report is sent.
                if (adList.isEmpty()) {
                    mLoadState = LoadState.ERROR;
                    notifyError(124);
                    return;
                }

                // The fetch counts as a success here even if every ad is filtered out afterwards.
                doReport(Const.Event.LOAD_PICKS_AD_SUCCESS, 0, System.currentTimeMillis() - picksAdLoadTime);
                Log.d(TAG, "onAdLoaded: loaded ad count = " + adList.size());
                adList = filterAdList(adList);
                if(!TextUtils.isEmpty(mPkgName)){
                    // app locker获取到的数据需额外做一次过滤
                    adList = filterPkgAdList(adList);
                }
                // For example, 20 ads that all fail the validity or package filter end here with a
                // LOAD_PICKS_AD_FAIL report carrying 108, and the listener receives 120.
                if (adList.isEmpty()) {
                    doReport(Const.Event.LOAD_PICKS_AD_FAIL, 108, System.currentTimeMillis() - picksAdLoadTime);
                    Log.e(TAG, "onAdLoaded: no valid ad after filtered(adList == null)");
                    mLoadState = LoadState.ERROR;
                    notifyError(120);
                    return;
                }
                // The surviving list is handed over whole; from here on it is consumed one ad at a
                // time.
                loadAdMaterial(adList);
            }

            @Override
            public void onFailed(AdResponse adResponse) {
                // The server's error code is passed to the listener unchanged.
                Log.e(TAG, "onFailed: loadAdList error = " + adResponse.getErrorCode());
                mLoadState = LoadState.ERROR;
                doReport(Const.Event.LOAD_PICKS_AD_FAIL, adResponse.getErrorCode(), System.currentTimeMillis() - picksAdLoadTime);
                notifyError(adResponse.getErrorCode());
            }
        });

        // Results arrive later through the listener above; the notify methods post every caller
        // callback to the UI thread.
        adRequestController.load();
    }

    // 取列表中的下一个广告加载素材，列表为空时回调失败
    private void loadAdMaterial(final List<Ad> adList) {
        // Takes the head of the list and passes the shrinking rest along as the tail, so a list of
        // n ads gets at most n attempts. A null or empty list reports 124. The state is set back
        // to LOADING_MATERIAL on each attempt.
        Log.d(TAG, "loadAdMaterial: ");
        mLoadState = LoadState.LOADING_MATERIAL;
        if (adList != null && !adList.isEmpty()) {
            // remove(0) changes the shared list, which is how later callbacks can tell that no ads
            // are left.
            loadMaterial(adList.remove(0), adList);
            return;
        }
        notifyError(124);
    }

    /**
     * Loads one ad's material and picks the next step from the mode and from whether the tail is
     * empty. When loadCommonAd passes a null tail, the "adList != null && isEmpty" checks are
     * false. A failure in LOAD then goes to loadAdMaterial(null), which reports 124 rather than
     * the material error code.
     */
    private void loadMaterial(final Ad ad, final List<Ad> adList) {
        VCAdMaterialLoader.loadMaterialInternal(VideoCardAd.this, mContext, ad, new VCAdMaterialLoader.VCAdMaterialLoadListener() {

            @Override
            public void onSuccess(HashMap<String, String> extras, VastModel vastModel) {
                // Counted before the view is built, so in LOAD an ad whose view cannot be built
                // still raises the count.
                ++mLoadedAdCount;
                switch (mLoadMode) {
                    case LOAD:
                        BrandVideoCardAdListener videoCardAdListener = getVideoCardAdListener();
                        VCViewBase splashView =
                                VCAdViewBuilder.createSplashView(mContext, VideoCardAd.this, ad, extras, vastModel, videoCardAdListener, mUIConfig, mPkgName);
                        mSplashView = splashView;
                        mVastModel = vastModel;
                        // Tries the next ad; an empty tail reports 124, and a null tail also ends
                        // at 124 through loadAdMaterial.
                        if (splashView == null) {
                            Log.d(TAG, "onSuccess: create splash view failed, will try to load next ad");
                            if (adList != null && adList.isEmpty()) {
                                notifyError(124);
                                return;
                            }

                            loadAdMaterial(adList);
                            return;
                        }
                        mLoadState = LoadState.MATERIAL_LOADED;
                        mAd = ad;
                        // 横屏为 0，竖屏为 1
                        int orientation = mAd.getWidth() > mAd.getHeight() ? 0 : 1;
                        // The orientation uses a strict >, while checkAdIsValid uses >=, so a
                        // square ad is validated as horizontal but reported as 1.
                        notifyLoadSuccess(splashView, orientation, mAd.getPcache());

                        break;
                    case PRELOAD:
                        // Preload ends when the list runs out or the target count is reached. With
                        // mPreloadCount 1, the first success ends it; with 0 the first success
                        // also ends it, since 1 >= 0.
                        if (adList != null && adList.isEmpty()) {
                            notifyPreloadSuccess();
                            return;
                        }

                        if (mLoadedAdCount >= mPreloadCount) {
                            notifyPreloadSuccess();
                            return;
                        }

                        loadAdMaterial(adList);

                    default:
                        break;
                }
            }

            @Override
            public void onFailed(InternalAdError internalAdError) {
                // network is ok, so we consider that the ad data has error
                if (NetworkUtil.isWiFiActive(mContext)) {
                    Log.d(TAG, "onFailed: network is ok, so we consider that the ad data has error");
                    setAdShown(ad);
                }

                switch (mLoadMode) {
                    case LOAD:
                        // The last ad failed, so the run ends in ERROR with that ad's material
                        // error code.
                        if (adList != null && adList.isEmpty()) {
                            Log.e(TAG, "onFailed: load material failed");
                            mLoadState = LoadState.ERROR;
                            notifyError(internalAdError.getErrorCode());
                            return;
                        }
                        Log.e(TAG, "onFailed: last ad failed to load material, try to load next, errorcode=" + internalAdError.getErrorCode());
                        loadAdMaterial(adList);
                        break;
                    case PRELOAD:
                        // With the tail exhausted, preload still succeeds if any earlier ad
                        // loaded; otherwise it reports this ad's error code.
                        if (adList != null && adList.isEmpty()) {
                            if (mLoadedAdCount > 0) {
                                notifyPreloadSuccess();
                            } else {
                                notifyError(internalAdError.getErrorCode());
                            }
                        } else {
                            loadAdMaterial(adList);
                        }
                        break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * Builds the listener given to the view. Every event except progress is reported before it is
     * forwarded. mSplashAdListener is read when each event fires, so after destroy the reports
     * still go out but nothing is forwarded.
     */
    private BrandVideoCardAdListener getVideoCardAdListener() {
        return new BrandVideoCardAdListener() {
            @Override
            public void onSkip() {
                Log.d(TAG, "splash ad view on skip clicked");
                doReport(Const.Event.BS_SKIP, BrandsConst.SPLASH_CLICK_SKIP, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onSkip();
                }
            }

            @Override
            public void onLearnMore(String url) {
                Log.d(TAG, "splash ad view on clicked: url = " + url);
                doReport(Const.Event.BS_LEARN_MORE, BrandsConst.CLICK_VIEW, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onLearnMore(url);
                }
            }

            @Override
            public void onImpression() {
                Log.d(TAG, "onImpression: ");
                // Set before forwarding, so canShow already returns false inside the caller's
                // onImpression.
                mIsImpressioned = true;
                doReport(Const.Event.BS_IMPRESSION, BrandsConst.SUCCESS_IMPRESSION, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onImpression();
                }
            }

            @Override
            public void onKeyPercentProgress(float progress) {
                Log.d(TAG, "splash ad view onKeyPercentProgress");
                if (mSplashAdListener != null) {
                    mSplashAdListener.onKeyPercentProgress(progress);
                }
            }

            @Override
            public void onReplay() {
                Log.d(TAG, "splash ad view on replay");
                doReport(Const.Event.BS_REPLAY, BrandsConst.VIDEO_REPLAY, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onReplay();
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "splash ad view end impression");
                doReport(Const.Event.BS_FINISHED, BrandsConst.SUCCESS_IMPRESSION_END, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onFinished();
                }
            }
        };
    }

    /**
     * Chooses the listener and the failure event from the current mode, and reports even when no
     * listener is set. The listener is captured before posting, so it is still called if destroy
     * runs before the UI thread does.
     */
    private void notifyError(int errorCode) {
        ErrorCallback errorCallback = null;
        switch (mLoadMode) {
            case LOAD:
                errorCallback = mLoadListener;
                doReport(Const.Event.BS_LOAD_FAIL, errorCode, System.currentTimeMillis() - loadTime);
                break;
            case PRELOAD:
                errorCallback = mPreloadListener;
                doReport(Const.Event.BS_PRELOAD_FAIL, errorCode, System.currentTimeMillis() - preloadTime);
                break;
        }

        if (errorCallback != null) {
            final ErrorCallback finalErrorCallback = errorCallback;
            final int finalErrorCode = errorCode;
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalErrorCallback != null) {
                        finalErrorCallback.onFailed(finalErrorCode);
                    }
                }
            });
        }
    }

    /**
     * Unlike notifyError, it reads mLoadListener again on the UI thread, so destroy before the
     * post runs suppresses the callback. The second argument is the orientation computed in
     * loadMaterial.
     */
    private void notifyLoadSuccess(View splashView, int appShowType, int pcache) {
        mLoadState = LoadState.READY;
        doReport(Const.Event.BS_LOAD_SUCCESS, 0, System.currentTimeMillis() - loadTime);
        if (mLoadListener != null) {
            final View finalSplashView = splashView;
            final int finalAppShowType = appShowType;
            final int finalPcache = pcache;
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadListener != null) {
                        mLoadListener.onLoadSuccess(finalSplashView, finalAppShowType, finalPcache);
                    }
                }
            });
        }
    }

    /**
     * mLoadedAdCount is read when the UI-thread runnable runs, and mPreloadListener is read again
     * there, as in notifyLoadSuccess.
     */
    private void notifyPreloadSuccess() {
        mLoadState = LoadState.READY;
        doReport(Const.Event.BS_PRELOAD_SUCCESS, 0, System.currentTimeMillis() - preloadTime);
        if (mPreloadListener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPreloadListener != null) {
                        mPreloadListener.onLoadSuccess(mLoadedAdCount);
                    }
                }
            });
        }
    }

    /**
     * Needs a loaded ad that still reports itself available, no impression yet, and a network
     * connection.
     */
    public boolean canShow() {
        return mAd != null && mAd.isAvailAble() && !mIsImpressioned &&
                NetworkUtil.isNetworkAvailable(mContext);
    }

    /**
     * Clears the listeners and destroys the view, but leaves mAd and the load state as they are.
     */
    public void destroy() {
        Log.d(TAG, "destroy: ");
        mSplashAdListener = null;
        mLoadListener = null;
        mPreloadListener = null;
        if (mSplashView != null) {
            mSplashView.destroy();
            mSplashView = null;
        }
    }

    /**
     * Sends empty video length and URL for events that carry no video data.
     */
    public void doReport(Const.Event event, int errorCode, long duration) {
        final Map<String, String> params = new HashMap<>();
        params.put("video_length", "");
        params.put("video_url", "");

        BrandReport.report(event, mAd, mPosId, errorCode, duration, params);
    }

    /**
     * Variant for video events; videoDuration is sent as text.
     */
    public void doReport(Const.Event event, int errorCode, long duration, final long videoDuration, final String videoUrl) {
        final Map<String, String> params = new HashMap<>();
        params.put("video_length", String.valueOf(videoDuration));
        params.put("video_url", videoUrl);

        BrandReport.report(event, mAd, mPosId, errorCode, duration, params);
    }

    public int getAdShowTime() {
        return mAdShowTime;
    }

    /**
     * 0 when no ad has loaded.
     */
    public int getAppShowType() {
        return mAd != null ? mAd.getAppShowType() : 0;
    }

    public View getCountDownView() {
        return mSplashView != null ? mSplashView.getCountDownView() : null;
    }

    /**
     * Empty string when no ad has loaded.
     */
    public String getExtension() {
        if (mAd == null) {
            return "";
        }
        return mAd.getExtension();
    }

    public View getLearnMoreView() {
        return mSplashView != null ? mSplashView.getLearnMoreView() : null;
    }

    public View getMuteView() {
        return mSplashView != null ? mSplashView.getMuteView() : null;
    }

    /**
     * Package of the loaded ad, not mPkgName; empty when no ad has loaded.
     */
    public String getPkgName() {
        return mAd != null ? mAd.getPkg() : "";
    }

    public String getPosId() {
        return mPosId;
    }

    public float getPrice() {
        return mAd != null ? mAd.getPrice() : 0;
    }

    public View getProgressBarView() {
        return mSplashView != null ? mSplashView.getProgressBarView() : null;
    }

    public View getReplayView() {
        return mSplashView != null ? mSplashView.getReplayView() : null;
    }

    public View getSkipView() {
        return mSplashView != null ? mSplashView.getSkipView() : null;
    }

    /**
     * Returns the view itself, or null before a view is built.
     */
    public View getSplashView() {
        return mSplashView != null ? mSplashView : null;
    }

    public View getSponsoredView() {
        return mSplashView != null ? mSplashView.getSponsoredView() : null;
    }

    public VastAgent getVastAgent() {
        return mSplashView != null ? mSplashView.getVastAgent() : null;
    }

    public VastModel getVastModel() {
        return mVastModel;
    }

    public float getVideoAspectRatio() {
        return mWidthHeightRatio;
    }

    public boolean getVideoOnlyWifi() {
        return mVideoOnlyWifi;
    }

    public boolean isClientHandleClickThrough() {
        return mClientHandleClickThrough;
    }

    /**
     * True from LOADING_AD through MATERIAL_LOADED. It is false for IDLE, READY and ERROR; for
     * ERROR, READY.bigThan(ERROR) is 5 > 6, false.
     */
    public boolean isLoading() {
        return mLoadState.bigThan(LoadState.IDLE) && LoadState.READY.bigThan(mLoadState);
    }

    public boolean isSkipEnabled() {
        return mSkipEnabled;
    }

    public boolean ismClickMp4ToLandingPage() {
        return mClickMp4ToLandingPage;
    }

    /**
     * Mode, listener and start time are set before the network check, so a 115 failure goes to
     * this listener with a correct duration. That early failure leaves the state IDLE, so load can
     * be called again.
     */
    public void load(VideoCardAdLoadListener listener) {
        mLoadMode = LoadMode.LOAD;
        mLoadListener = listener;
        loadTime = System.currentTimeMillis();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            notifyError(115);
            return;
        }

        Log.d(TAG, "load: ");
        doReport(Const.Event.BS_LOAD, 0, 0);
        if (checkParameter()) {
            loadAdList();
        }
    }

    /**
     * app locker load
     */
    public void load(VideoCardAdLoadListener listener, String pkgName) {
        // mPkgName stays set for any later load or preload on this instance.
        mPkgName = pkgName;
        load(listener);
    }

    /**
     * Skips the fetch and both filters and loads material for the given ad, with a null tail, so
     * there is exactly one attempt. It reads ad.getPosid before any check, so ad must be non-null,
     * and mPosId is replaced by the ad's placement. The state guard in loadAdList is not involved
     * here.
     */
    public void loadCommonAd(Ad ad, final VideoCardAdLoadListener listener){
        this.mAd = ad;
        mLoadMode = LoadMode.LOAD;
        mLoadListener = listener;
        mPosId = ad.getPosid();
        loadTime = System.currentTimeMillis();

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            notifyError(115);
            return;
        }

        Log.d(TAG, "load: ");
        doReport(Const.Event.BS_LOAD, 0, 0);
        if (checkParameter()) {
            loadMaterial(ad,null);
        }
    }

    public void mute() {
        if (mSplashView != null) {
            mSplashView.mute();
        }
    }

    /**
     * Forwarded to the view; does nothing before a view exists.
     */
    public void onPause() {
        if (mSplashView != null) {
            mSplashView.onPause();
        }
    }

    public void onResume() {
        if (mSplashView != null) {
            mSplashView.onResume();
        }
    }

    // 广告预加载
    public void preload(VideoCardAdPreloadListener listener) {
        // Same order as load: mode, listener and start time are set first, so a 115 failure
        // reaches the preload listener and leaves the state IDLE.
        mLoadMode = LoadMode.PRELOAD;
        mPreloadListener = listener;
        preloadTime = System.currentTimeMillis();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            notifyError(115);
            return;
        }

        Log.d(TAG, "preload: ");
        doReport(Const.Event.BS_PRELOAD, 0, 0);
        if (checkParameter()) {
            loadAdList();
        }
    }

    public void preload(VideoCardAdPreloadListener listener, String pkgName) {
        mPkgName = pkgName;
        preload(listener);
    }

    /**
     * Values of 0 or below are ignored; returns this so calls can be chained.
     */
    public VideoCardAd setAdShowTime(int showTime) {
        if (showTime > 0) {
            mAdShowTime = showTime;
        }
        return this;
    }

    public void setClickMp4ToLandingPage(boolean clickMp4ToLandingPage) {
        mClickMp4ToLandingPage = clickMp4ToLandingPage;
    }

    public void setClientHandleClickThrough(boolean clientHandleClickThrough) {
        mClientHandleClickThrough = clientHandleClickThrough;
    }

    public void setHorizontalVideoForbidden(boolean horizontalVideoForbidden) {
        mIsHorizontalVideoForbidden = horizontalVideoForbidden;
    }

    /**
     * Null removes the floor from later requests.
     */
    public void setPrefabEcpm(Double prefabEcpm) {
        this.prefabEcpm = prefabEcpm;
    }

    // 设置预加载广告个数，请在Load和Preload前调用
    public void setPreloadCount(int count) {
        // Negative counts are ignored. 0 makes the first material success end the preload, because
        // the count is checked only after each success.
        if (count >= 0) {
            mPreloadCount = count;
        }
    }

    public void setShowCountDownView(boolean show) {
        mUIConfig.mCountDownViewConfig.mShouldShow = show;
    }

    public void setShowLearnMoreButton(boolean show) {
        mUIConfig.mLearnMoreConfig.mShouldShow = show;
    }

    public void setShowMuteButton(boolean show) {
        mUIConfig.mMuteConfig.mShouldShow = show;
    }

    public void setShowProgressBar(boolean show) {
        mUIConfig.mProgressBarConfig.mShouldShow = show;
    }

    public void setShowReplayButton(boolean show) {
        mUIConfig.mReplayConfig.mShouldShow = show;
    }

    public void setShowSkipButton(boolean show) {
        mUIConfig.mSkipConfig.mShouldShow = show;
    }

    public void setShowSponsoredView(boolean show) {
        mUIConfig.mSponsoredConfig.mShouldShow = show;
    }

    /**
     * 设置是否支持跳过按钮，默认支持
     */
    public void setSkipEnabled(boolean skipEnabled) {
        mSkipEnabled = skipEnabled;
    }

    /**
     * Takes effect only while no listener is set, so one passed to the constructor cannot be
     * replaced until destroy clears it.
     */
    public void setSplashAdListener(BrandVideoCardAdListener splashAdListener) {
        if (mSplashAdListener == null) {
            mSplashAdListener = splashAdListener;
        }
    }

    public void setVerticalVideoForbidden(boolean verticalVideoForbidden) {
        mIsVerticalVideoForbidden = verticalVideoForbidden;
    }

    public void setVext(int vext) {
        mVext = vext;
    }

    /**
     * 设置视频的宽高比
     */
    public void setVideoAspectRatio(float widthHeightRatio) {
        // Stored for getVideoAspectRatio and pushed straight to the view when one already exists.
        mWidthHeightRatio = widthHeightRatio;
        if (mSplashView != null) {
            mSplashView.setVideoAspectRatio(mWidthHeightRatio);
        }
    }

    public void setVideoOnlyWifi(boolean isOnlyWifi) {
        mVideoOnlyWifi = isOnlyWifi;
    }

    /**
     * Stores the value unchecked; SCALE_CENTER_INSIDE and SCALE_CENTER_CROP are the defined
     * values.
     */
    public void setVideoScaleType(int videoScaleType) {
        mUIConfig.mVideoScaleType = videoScaleType;
    }

    public void unmute() {
        if (mSplashView != null) {
            mSplashView.unmute();
        }
    }

    /**
     * Marks the ad ABANDON for its own placement through ReportFactory on the IO thread;
     * filterAdList and material failures on WiFi use it.
     */
    private void setAdShown(final Ad ad) {
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                ReportFactory.updateAdStatus(ad.getPosid(), ad, AdStatus.ABANDON);
            }
        });
    }

}
