// Stand-in for the AppLovin MAX banner view (an ad service, not rebuilt here). A load for a unit id
// answers on the main thread with an ad of that unit (the view turns grey); an empty unit id fails.
// A loaded ad on screen reports displayed and revenue paid once; a click reports a click. Auto
// refresh, on until stopped, loads a new ad every 30 s after a load.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    /**
     * This stub always waits a fixed 30 s before refreshing, while the real SDK takes the banner
     * refresh interval from the ad unit's settings in the MAX dashboard.
     */
    private static final long REFRESH_MILLIS = 30_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd ad;
    private boolean displayed;
    private boolean autoRefresh = true;
    private boolean loading;
    private boolean destroyed;

    /**
     * The activity is only passed to the FrameLayout as its context; nothing else here uses it.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(v -> {
            if (ad != null && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public MaxAdFormat getAdFormat() {
        return format;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && ad != null && !destroyed) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void loadAd() {
        // Extra and local extra parameters are only logged in this stub, while the real SDK sends
        // them with the ad request and acts on some keys, such as the adaptive banner flag.
        Log.i(StandInFullscreenAd.TAG, "loadAd " + format + " " + adUnitId + " extras=" + extraParameters + " local=" + localExtraParameters);
        if (destroyed || loading) {
            return;
        }
        loading = true;
        handler.post(() -> {
            loading = false;
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxErrorImpl(204, "No fill: empty ad unit id"));
                return;
            }
            ad = new StandInAd(adUnitId, format);
            displayed = false;
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded(ad);
            reportDisplayed();
            scheduleRefresh();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayed();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportDisplayed();
    }

    private void reportDisplayed() {
        if (ad == null || displayed || destroyed || listener == null || !isShown()) {
            return;
        }
        displayed = true;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
        ad = null;
    }
}
