// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): a load for a
// unit answers on the main thread with an ad for it, an empty unit fails. An ad shows once: shown,
// impression, paid by the screen's area in dp (micros of USD), dismissed; a second show fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener paidListener;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Log.i("MobileAds", "interstitial load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.INVALID_REQUEST, "ad unit id or context is missing"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        if (callback != null) contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (again) {
                contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "the ad was shown already"));
                return;
            }
            contentCallback.onAdShowedFullScreenContent();
            contentCallback.onAdImpression();
            if (paidListener != null) {
                DisplayMetrics m = activity.getResources().getDisplayMetrics();
                paidListener.onPaidEvent(new AdValue((long) (m.widthPixels / m.density) * (long) (m.heightPixels / m.density), "USD"));
            }
            contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
