// Stand-in for Google Mobile Ads' RewardedAd (an ad service, not rebuilt here): a load for a
// unit answers on the main thread with an ad for it, an empty unit fails. An ad shows once: shown,
// impression, paid by the screen's area in dp (micros of USD), the reward, dismissed; a second
// show fails. The reward is one item of type "Reward" (a unit's reward is set on the ad server).
package com.google.android.gms.ads.rewarded;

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
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener paidListener;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Log.i("MobileAds", "rewarded load " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.INVALID_REQUEST, "ad unit id or context is missing"));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        if (callback != null) contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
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
            rewardListener.onUserEarnedReward(new RewardItem("Reward", 1));
            contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
