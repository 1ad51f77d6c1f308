/*
 * Loads ads for a placement id (posid) through AppLoader, and lets only one loader run per posid
 * at a time, shared across all controllers. load rejects non-digit ids and checks for a network.
 * On the UI thread it then builds a loader from this controller's settings and passes it to
 * executeTask, which either runs it or queues it behind the running one. Each loader callback
 * reports to UsAdListener and AdSdk.doReportPicks, then calls checkHasSameTask to release the
 * posid and start the next queued loader in FIFO order.
 */
package com.sdk.imp.internal;

import com.sdk.api.AdSdk;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.internal.loader.AppLoader;
import com.sdk.imp.internal.loader.MarketResponse;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Commons;
import com.sdk.utils.Logger;
import com.sdk.utils.NetworkUtil;
import com.sdk.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AdRequestController {

    /**
     * Passed to doReportPicks as fromLocal; failures before any loader runs are reported as
     * LOAD_FROM_CACHE.
     */
    public static final int LOAD_FROM_CACHE = 1;
    public static final int LOAD_FROM_NET = 0;
    /**
     * Static map from posid to its running loader; Hashtable keeps single operations synchronized.
     */
    private static final Map<String, AppLoader> mLoadingTask;
    /**
     * Static map from posid to loaders waiting their turn, oldest first.
     */
    private static final Map<String, List<AppLoader>> mWaitingTasks;
    private static final String TAG = "AdRequestController";

    static {
        mLoadingTask = new Hashtable<String, AppLoader>();
        mWaitingTasks = new Hashtable<String, List<AppLoader>>();
    }

    private int mAdRequestNum;

    private int mPageNum;

    private String mPosid;
    private boolean mIsPreload;
    private int mRequestModel;
    private UsAdListener mListener;
    private Map<String, String> mParams;

    /**
     * Defaults are 10 ads per request, page 0, no preload and request model 1.
     */
    public AdRequestController(String posid) {
        this.mAdRequestNum = 10;
        this.mPageNum = 0;
        this.mIsPreload = false;
        this.mRequestModel = 1;
        this.mPosid = posid;
    }

    /**
     * Always clears the running entry. If loaders are queued, it removes the oldest, marks it as
     * running and executes it. Class-level synchronization shared with executeTask keeps
     * check-and-start from interleaving.
     */
    private static synchronized void checkHasSameTask(String posid) {
        List<AppLoader> loaders = mWaitingTasks.get(posid);
        mLoadingTask.remove(posid);
        if (loaders != null && loaders.size() > 0) {
            AppLoader loader = loaders.remove(0);
            mWaitingTasks.put(posid, loaders);
            Logger.i(TAG, "request controller:extra-posid:" + posid + ", task num " + loaders.size() + "\n" +
                    " -loading:" + mLoadingTask.containsKey(posid) + "  hashCode:" + loader.hashCode());
            mLoadingTask.put(posid, loader);
            BackgroundThread.executeAsyncTask(loader);
        }
    }

    /**
     * The first loader for a posid starts at once; later ones are appended to its waiting list,
     * which is created on first use.
     */
    private static synchronized void executeTask(String posid, AppLoader loader) {
        if (!mLoadingTask.containsKey(posid)) {
            BackgroundThread.executeAsyncTask(loader);
            mLoadingTask.put(posid, loader);
        } else {
            List<AppLoader> tasks = mWaitingTasks.get(posid);
            if (tasks == null) {
                tasks = new ArrayList<AppLoader>();
            }
            tasks.add(loader);
            mWaitingTasks.put(posid, tasks);
        }
    }

    /**
     * Codes set here are 100 for a non-digit posid, 115 for no network and 114 for an empty
     * result; other codes come from the loader. The next queued loader is started by the loader's
     * own callbacks, since the early failures never ran one.
     */
    private void onError(int error, long loadTime, int fromLocal) {
        Logger.e(TAG, "request controller:cal back error:" + error);
        if (mListener != null) {
            mListener.onFailed(new AdResponse(error));
        }
        AdSdk.doReportPicks(mPosid, error, loadTime, fromLocal);
    }

    /**
     * The running entry is removed here, and checkHasSameTask removes it again before starting the
     * next queued loader, if there is one.
     */
    private void onSuccess(List<Ad> ads, long loadTime, int fromLocal) {
        Logger.e(TAG, "request controller:cal back success");
        if (mListener != null) {
            mListener.onAdLoaded(new AdResponse(ads));
        }
        AdSdk.doReportPicks(mPosid, 0, loadTime, fromLocal);
        mLoadingTask.remove(mPosid);
        checkHasSameTask(mPosid);
    }

    public void load() {
        if (!Commons.isDigitsOnly(mPosid)) {
            Logger.e(TAG, "request controller:posid is not only digits -> posid :" + mPosid);
            onError(100, 0L, LOAD_FROM_CACHE);
            return;
        }
        //判断是否手机里面有网络
        if (!NetworkUtil.isNetworkAvailable(AdSdk.getContext())) {
            onError(115, 0L, LOAD_FROM_CACHE);
            return;
        }
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page, count, posid, preload, model and params are read when this runnable runs,
                // so setter calls made before then still apply.
                AppLoader loader = new AppLoader(mPageNum, mAdRequestNum, mPosid, mIsPreload, mRequestModel, mParams) {
                    @Override
                    public void onLoadError(int error) {
                        Logger.e(TAG, "request controller:load failed:" + error);
                        // Elapsed time is now minus the loader's mRequestStartTime; mIsFromNet
                        // picks LOAD_FROM_NET (0), and otherwise LOAD_FROM_CACHE (1) is used.
                        onError(error, System.currentTimeMillis() - mRequestStartTime, mIsFromNet ? LOAD_FROM_NET : LOAD_FROM_CACHE);
                        checkHasSameTask(mPosid);
                    }

                    @Override
                    public void onLoadSuccess(MarketResponse response) {
                        // The base class handles the response first, before the result is checked.
                        super.onLoadSuccess(response);
                        Logger.e(TAG, "request controller:loaded");
                        // A null response or a null or empty ad list is reported as error 114
                        // rather than as success.
                        if (response != null && response.ads() != null && response.ads().size() > 0) {
                            List<Ad> ads = new ArrayList<Ad>();
                            ads.addAll( response.ads());
                            onSuccess(ads, System.currentTimeMillis() - mRequestStartTime, mIsFromNet ? LOAD_FROM_NET : LOAD_FROM_CACHE);
                        } else {
                            onError(114, System.currentTimeMillis() - mRequestStartTime, mIsFromNet ? LOAD_FROM_NET : LOAD_FROM_CACHE);
                            checkHasSameTask(mPosid);
                        }

                    }
                };
                executeTask(mPosid, loader);
            }
        });
    }

    public void setExtraParams(Map<String, String> params) {
        // Entries are copied into a new map, so later changes to the caller's map are not seen;
        // null or empty input gives an empty map, not null.
        mParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            mParams.putAll(params);
        }
    }

    public void setListener(UsAdListener listener) {
        this.mListener = listener;
    }

    public void setPageNum(int pageNum) {
        this.mPageNum = pageNum;
    }

    public void setPreload(boolean preload) {
        this.mIsPreload = preload;
    }

    public void setRequestModel(int model) {
        // Only models 1, 2 and 3 are accepted; any other value leaves the previous model in place.
        if (1 == model || 3 == model || 2 == model) {
            this.mRequestModel = model;
        }
    }

    public void setRequestNum(int requestNum) {
        this.mAdRequestNum = requestNum;
    }

    public interface UsAdListener {

        void onAdLoaded(AdResponse adResp);

        void onFailed(AdResponse adResp);
    }
}
