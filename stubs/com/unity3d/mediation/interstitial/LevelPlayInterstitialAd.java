// Stand-in for the LevelPlay interstitial (an ad service, not rebuilt here): loads an ad of its
// unit from LevelPlayNetwork. A show of the loaded ad reports, on the main thread, displayed and
// closed at once (no ad screen is shown here) and uses it up; a show with none reports a display
// failure.
package com.unity3d.mediation.interstitial;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayNetwork;

public class LevelPlayInterstitialAd {
    private final String unitId;
    private LevelPlayInterstitialAdListener listener;
    private LevelPlayAdInfo loaded;

    public LevelPlayInterstitialAd(String unitId) {
        this.unitId = unitId;
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        LevelPlayNetwork.load(unitId, (ad, error) -> {
            loaded = ad;
            if (listener == null) {
                return;
            }
            if (ad != null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo ad = loaded;
        loaded = null;
        LevelPlayNetwork.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(509, "No ad to show"), null);
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdClosed(ad);
        });
    }
}
