// Part of the AppLovin MAX stand-in (an ad service, not rebuilt here): what the interstitial and
// rewarded ads share. A load for a unit id answers on the main thread with an ad of that unit; an
// empty unit id fails. A show of a loaded ad reports displayed, revenue paid and hidden at once
// (no ad screen is shown here) and uses the ad up.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

abstract class StandInFullscreenAd {
    static final String TAG = "AppLovinSdk";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd loadedAd;
    private boolean loading;
    private boolean destroyed;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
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

    public void loadAd() {
        Log.i(TAG, "loadAd " + format + " " + adUnitId + " extras=" + extraParameters + " local=" + localExtraParameters);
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
            loadedAd = new StandInAd(adUnitId, format);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    public void showAd(String placement, String customData) {
        Log.i(TAG, "showAd " + format + " " + adUnitId + " placement=" + placement + " customData=" + customData);
        StandInAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new StandInAd(adUnitId, format), new MaxErrorImpl(-24, "Ad is not ready"));
                return;
            }
            ad.placement = placement;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Between the revenue and the hide of a show. */
    void onShown(StandInAd ad) {
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }
}
