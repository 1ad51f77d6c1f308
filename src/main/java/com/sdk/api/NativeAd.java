/*
 * Holds one native ad for a placement id, loads it, binds it to the app's views and reports its
 * impression and clicks. load hands the request to an AdRequestController on the IO thread.
 * callBack posts the first returned ad, or an error code, to the NativeListener on the UI thread
 * and sends the elapsed load time to BrandReport. Alternatively, setRawAd injects an ad and
 * loadCommonAd delivers it. registerViewForInteraction then makes a view tree clickable and starts
 * a PicksViewCheckHelper, whose impression callback, like handleShow, reports the view once. An
 * instance loads only once.
 */
package com.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import com.sdk.imp.PicksViewCheckHelper;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.BrandReport;
import com.sdk.imp.internal.CommonAdSupportInterface;
import com.sdk.imp.internal.ReportFactory;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.market.MarketUtils;
import com.sdk.utils.BackgroundThread;
import com.sdk.utils.Logger;
import com.sdk.utils.ThreadHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeAd implements View.OnClickListener, CommonAdSupportInterface {
    public static final String TAG = "NativeAd";
    private NativeImpressionListener mActionListener;
    protected Ad mAd;
    private ImpressionListener mCheckImpressionListener;
    private ClickDelegateListener mClickDelegateListener;
    private HashMap<String, String> mExtrasMap;
    private boolean mHasReportShowed;
    private NativeListener mListener;
    protected String mPosid;
    /**
     * Guards getAd, which takes the first ad out of a response list that the loader owns.
     */
    protected Object mLock;
    private PicksViewCheckHelper mPicksViewCheckHelper;
    private AdRequestController mRequest;
    /**
     * Set by load and by setRawAd. Once it is set, any further load fails with code 119.
     */
    private boolean mRequested;
    private Set<View> mSubViews;
    private View mView;
    private HashMap<String, String> mParams;
    private int EVENT_IMPRESSION;
    private int EVENT_CLICK;
    private boolean mDelayCheckVisibility;
    /**
     * Start time for the load duration sent to BrandReport. It is stamped when the controller is
     * created and again in loadCommonAd.
     */
    private long picksAdLoadTime;
    /**
     * When true, onClick only notifies the NativeImpressionListener and reports the click, and it
     * leaves opening the ad to the app.
     */
    private boolean isAppHandleClick;


    /**
     * Success requires both code 0 and a held ad. Any other combination goes to onFailed with the
     * given code. For example, the loader passes 114 when the response held no ad, and that is
     * delivered as onFailed(114). The listener runs on the UI thread, so a caller on the IO thread
     * never calls it directly.
     */
    protected void callBack(final int code) {
        Logger.d(TAG, "native ad callback:" + (this.mAd == null ? "code:" + code : this.mAd.getTitle()));
        if (this.mAd != null) {
            ReportFactory.updateAdStatus(mPosid, mAd);
        }
        if (this.mListener != null) {
            ThreadHelper.postOnUiThread(new Runnable() {
                public void run() {
                    if (code == 0 && NativeAd.this.mAd != null) {
                        NativeAd.this.mListener.onAdLoaded(NativeAd.this);
                        BrandReport.report(Const.Event.LOADED, null, mPosid, 0, System.currentTimeMillis() - picksAdLoadTime);
                    } else {
                        NativeAd.this.mListener.onFailed(code);
                        BrandReport.report(Const.Event.LOADFAIL, null, mPosid, 0, System.currentTimeMillis() - picksAdLoadTime);
                    }
                }
            });
        }
    }


    /**
     * Requires mAd to be set, because its res type is read here. That means this runs only after a
     * load succeeds or setRawAd is called. The last helper argument is true when delayed checking
     * was requested or the res type is 56.
     */
    private void checkViewVisibility() {
        this.mCheckImpressionListener = new ImpressionListener() {
            public void onLoggingImpression() {
                NativeAd.this.notifyEvent(NativeAd.this.EVENT_IMPRESSION);
                // The view report is sent at most once per instance, because mHasReportShowed is
                // never reset, even across re-registration.
                if (NativeAd.this.mAd != null && !NativeAd.this.mHasReportShowed) {
                    NativeAd.this.mHasReportShowed = true;
                    Logger.d("UsAppLockerAd", "to report imp pkg:" + NativeAd.this.mAd.getPkg());
                    ReportFactory.report("view", NativeAd.this.mAd, NativeAd.this.mPosid, "", NativeAd.this.mExtrasMap);
                }
            }
        };
        this.mPicksViewCheckHelper = new PicksViewCheckHelper(AdSdk.getContext(), this.mView, this.mCheckImpressionListener, this.mDelayCheckVisibility || this.mAd.getResType() == 56);
        this.mPicksViewCheckHelper.startWork();
    }

    /**
     * Walks the tree depth first and adds the root and every descendant. Each one later gets this
     * object as its click listener.
     */
    private void collectAllSubviews(Set<View> subViews, View view) {
        subViews.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectAllSubviews(subViews, group.getChildAt(i));
            }
        }
    }

    /**
     * unregisterView already clears mSubViews, so the second clear changes nothing.
     */
    public void destroy() {
        Logger.d(TAG, "native ad destroy");
        unregisterView();
        this.mSubViews.clear();
    }

    /**
     * Removes the ad from the list rather than only reading it. A null or empty list yields null,
     * which callers report as code 114.
     */
    protected Ad getAd(List<Ad> list) {
        synchronized (this.mLock) {
            if (list != null && list.size() > 0) {
                return list.remove(0);
            }
            return null;
        }
    }

    public String getAdBody() {
        return this.mAd == null ? "" : this.mAd.getDesc();
    }

    /**
     * Unlike the other getters this has no null check, so it needs a held ad.
     */
    public int getAppId() {
        return this.mAd.getAppId();
    }

    public int getAppShowType() {
        return this.mAd == null ? 0 : this.mAd.getAppShowType();
    }

    public String getButtonTxt() {
        return this.mAd == null ? "" : this.mAd.getButtonTxt();
    }

    public String getClickTrackingUrl() {
        return this.mAd == null ? null : this.mAd.getClickTrackingUrl();
    }

    public String getCoverImageUrl() {
        return this.mAd == null ? "" : this.mAd.getBackground();
    }

    public long getCreateTime() {
        return this.mAd == null ? 0 : this.mAd.getCreateTime();
    }

    public String getDeepLink() {
        return this.mAd == null ? null : this.mAd.getDeepLink();
    }

    public String getHtml() {
        return this.mAd == null ? null : this.mAd.getHtml();
    }

    public String getIconUrl() {
        return this.mAd == null ? "" : this.mAd.getPicUrl();
    }

    /**
     * Creates the controller lazily, once per instance. Creating it also stamps picksAdLoadTime
     * and reports a load start, so calling setRequestMode or setPkgName before load starts the
     * load timer at that call.
     */
    protected AdRequestController getLoader() {
        if (this.mRequest == null) {
            this.mRequest = new AdRequestController(this.mPosid);
            picksAdLoadTime = System.currentTimeMillis();
            BrandReport.report(Const.Event.LOAD_PICKS_AD_START, null, mPosid, 0, 0);
            this.mRequest.setListener(new AdRequestController.UsAdListener() {
                public void onAdLoaded(AdResponse response) {
                    Logger.d(TAG, "native ad loaded");
                    NativeAd.this.mAd = NativeAd.this.getAd(response.getAds());
                    NativeAd nativeAd = NativeAd.this;
                    // An empty response counts as a failure, code 114, even though the controller
                    // reported success.
                    int i = NativeAd.this.mAd == null ? 114 : 0;
                    nativeAd.callBack(i);
                }

                public void onFailed(AdResponse response) {
                    Logger.d(TAG, "native ad load failed :" + response.getErrorCode());
                    NativeAd.this.callBack(response.getErrorCode());
                }
            });
        }
        return this.mRequest;
    }

    public String getMpa() {
        return this.mAd == null ? null : this.mAd.getMpa();
    }

    public int getMtType() {
        return this.mAd == null ? 0 : this.mAd.getMtType();
    }

    public String getPkg() {
        return this.mAd == null ? "" : this.mAd.getPkg();
    }

    public String getPkgUrl() {
        return this.mAd == null ? "" : this.mAd.getPkgUrl();
    }

    public String getPosid() {
        return this.mAd == null ? null : this.mAd.getPosid();
    }

    public float getPrice() {
        return this.mAd == null ? 0.0f : this.mAd.getPrice();
    }

    public double getRating() {
        return this.mAd == null ? 0.0d : this.mAd.getRating();
    }

    public Ad getRawAd() {
        return this.mAd;
    }

    public String getTitle() {
        return this.mAd == null ? "" : this.mAd.getTitle();
    }

    /**
     * The NativeImpressionListener gets onAdClick only when MarketUtils calls back
     * onHandleDialogPositive, not at the moment of the tap.
     */
    public void handleClick() {
        MarketUtils.openOrDownloadAdNoDialog(AdSdk.getContext(), mPosid, mAd, "", this.mExtrasMap, "", new MarketUtils.DialogListener() {
            @Override
            public void onHandleDialogPositive() {
                notifyEvent(NativeAd.this.EVENT_CLICK);
            }
        });
    }

    /**
     * Manual impression path for callers that track visibility themselves. It shares
     * mHasReportShowed with the visibility helper, so together they report the view at most once.
     */
    public void handleShow() {
        this.notifyEvent(this.EVENT_IMPRESSION);
        if (this.mAd != null && !this.mHasReportShowed) {
            this.mHasReportShowed = true;
            Logger.d("UsAppLockerAd", "to report imp pkg:" + this.mAd.getPkg());
            ReportFactory.report("view", this.mAd, this.mPosid, "", this.mExtrasMap);
        }
    }

    public boolean isAvailAble() {
        return this.mAd == null ? false : this.mAd.isAvailAble();
    }

    public boolean isDownloadTypeAds() {
        // Needs a held ad: mtType 1 is treated as a download ad.
        return this.mAd.getMtType() == 1;
    }

    public boolean isShowed() {
        return this.mAd == null ? false : this.mAd.isShowed();
    }

    /**
     * A repeat call fails through callBack with 119 instead of issuing a second request. The LOAD
     * event is still reported and the flag stays set either way.
     */
    public void load() {
        Logger.d(TAG, "native ad to load");
        if (this.mRequested) {
            Logger.d(TAG, "please new UsNativeAd(posid) every time");
            callBack(119);
        } else {
            requestAd();
        }
        BrandReport.report(Const.Event.LOAD, null, mPosid, 0, 0);
        this.mRequested = true;
    }

    /**
     * Used after setRawAd or setCommonRawAd: code 0 is delivered if an ad was injected, otherwise
     * 114.
     */
    public void loadCommonAd() {
        picksAdLoadTime = System.currentTimeMillis();
        callBack(this.mAd == null ? 114 : 0);
    }

    /**
     * With no delegate the click always proceeds. A delegate that returns false swallows it, so
     * nothing is reported. Both remaining paths report "click" under the ad's own posid rather
     * than mPosid.
     */
    public void onClick(View v) {
        if (this.mClickDelegateListener == null || this.mClickDelegateListener.handleClick()) {
            if (this.isAppHandleClick) {
                if (this.mActionListener != null) {
                    this.mActionListener.onAdClick();
                }
                Ad ad = getRawAd();
                ReportFactory.report("click", ad, ad.getPosid(), null, null);
                return;
            }
            handleClick();
            Ad ad = getRawAd();
            ReportFactory.report("click", ad, ad.getPosid(), null, null);
        }
    }

    /**
     * onPause and onResume do nothing until a view has been registered and the helper exists.
     */
    public void onPause() {
        if (this.mPicksViewCheckHelper != null) {
            this.mPicksViewCheckHelper.onPause();
        }
    }

    public void onResume() {
        if (this.mPicksViewCheckHelper != null) {
            this.mPicksViewCheckHelper.onResume();
        }
    }

    /**
     * Posts to the UI thread, so listener calls run there whatever thread raised the event. Codes
     * other than 1 or 2 are ignored.
     */
    private void notifyEvent(final int event) {
        ThreadHelper.postOnUiThread(new Runnable() {
            public void run() {
                if (NativeAd.this.mActionListener != null) {
                    if (event == NativeAd.this.EVENT_IMPRESSION) {
                        NativeAd.this.mActionListener.onAdImpression();
                    } else if (event == NativeAd.this.EVENT_CLICK) {
                        NativeAd.this.mActionListener.onAdClick();
                    }
                }
            }
        });
    }

    /**
     * Every view in the set becomes clickable through this object, and only the root view is given
     * to the visibility helper.
     */
    private void registerView(View view, Set<View> views) {
        if (view == null) {
            throw new IllegalArgumentException("registerViewForInteraction: must provide a view");
        }
        if (views != null && views.size() > 0) {
            for (View clickView : views) {
                clickView.setOnClickListener(this);
            }
        }
        this.mView = view;
        checkViewVisibility();
    }

    /**
     * Unregistering first stops the previous helper and strips old click listeners before the new
     * tree is collected.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        collectAllSubviews(this.mSubViews, view);
        registerView(view, this.mSubViews);
    }

    private void registerViewForInteraction(View view, Set<View> views) {
        unregisterView();
        registerView(view, views);
    }

    /**
     * Extras are merged into mExtrasMap, so entries accumulate across calls and a repeated key
     * keeps the latest value. The map goes with the view report and to MarketUtils on click.
     */
    public void registerViewForInteraction(View view, Map<String, String> extrasMap) {
        if (!(extrasMap == null || extrasMap.isEmpty())) {
            this.mExtrasMap.putAll(extrasMap);
        }
        registerViewForInteraction(view);
    }

    protected void requestAd() {
        BackgroundThread.postOnIOThread(new Runnable() {
            public void run() {
                NativeAd.this.getLoader().load();
            }
        });
    }

    public void setAppHandleClick(boolean appHandleClick) {
        this.isAppHandleClick = appHandleClick;
    }

    public void setClickDelegateListener(ClickDelegateListener delegateListener) {
        this.mClickDelegateListener = delegateListener;
    }

    public void setCommonRawAd(Ad ad) {
        setRawAd(ad);
    }

    public void setDelayCheckVisibility(boolean delay) {
        this.mDelayCheckVisibility = delay;
    }

    public void setImpressionListener(NativeImpressionListener listener) {
        this.mActionListener = listener;
    }

    public void setListener(NativeListener listener) {
        this.mListener = listener;
    }

    /**
     * Null or empty names are ignored. Otherwise the "bindapp" parameter is stored and passed to
     * the loader, which this creates if needed.
     */
    public void setPkgName(String pkgName) {
        if (pkgName != null && !pkgName.isEmpty() && this.mParams != null) {
            this.mParams.put("bindapp", pkgName);
            getLoader().setExtraParams(this.mParams);
        }
    }

    /**
     * Marking the instance as requested means a later load fails with 119 instead of replacing the
     * injected ad.
     */
    public void setRawAd(Ad ad) {
        this.mRequested = true;
        this.mAd = ad;
    }

    public void setRequestMode(int requestMode) {
        this.getLoader().setRequestModel(requestMode);
    }

    /**
     * Safe to call before any registration: with no helper it only clears the empty view set. The
     * impression listener reference is dropped here as well.
     */
    public void unregisterView() {
        if (this.mPicksViewCheckHelper != null) {
            this.mPicksViewCheckHelper.stopWork("unregisterView");
        }
        for (View view : this.mSubViews) {
            view.setOnClickListener(null);
        }
        this.mSubViews.clear();
        this.mCheckImpressionListener = null;
    }

    /**
     * Event codes are set here: impression is 1 and click is 2, matched by notifyEvent.
     */
    public NativeAd(String posid) {
        this.EVENT_IMPRESSION = 1;
        this.EVENT_CLICK = 2;
        this.mLock = new Object();
        this.mRequested = false;
        this.mSubViews = new HashSet<>();
        this.mExtrasMap = new HashMap<>();
        this.mParams = new HashMap<>();
        this.mHasReportShowed = false;
        this.mDelayCheckVisibility = false;
        this.isAppHandleClick = false;
        this.mPosid = posid;
    }

    /**
     * Returning false from handleClick cancels the default click handling in onClick.
     */
    public interface ClickDelegateListener {
        boolean handleClick();
    }

    public interface ImpressionListener {
        void onLoggingImpression();
    }

    public interface NativeImpressionListener {
        void onAdClick();

        void onAdImpression();
    }

    public interface NativeListener {
        void onAdLoaded(NativeAd nativeAd);

        void onFailed(int i);
    }
}
