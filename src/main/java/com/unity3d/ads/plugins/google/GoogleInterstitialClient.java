/*
 * Loads and shows AdMob interstitials for the plugin's interstitial base class. It relays load,
 * show failure, click, impression, close and revenue events to mUnityHandler under the unit id. A
 * finished load stores the ad in the interstitialAd field, which isReady tests. Show plays the ad
 * and clears the field, so each loaded ad is shown at most once before another load is needed.
 * Destroy only drops the reference.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;

public class GoogleInterstitialClient extends BaseInterstitialClient {

    /**
     * Set only in onAdLoaded; it is null before a load completes, after show and after destroy.
     */
    private InterstitialAd interstitialAd;

    public GoogleInterstitialClient(UnityInterstitialCallback2 callback) {
        super(GoogleCfg.sPlatform, callback);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        interstitialAd = null;
    }

    @Override
    public boolean isReady(String unitId) {
        return interstitialAd != null;
    }

    @Override
    protected void loadImpl(Activity activity, String unitId) {
        // The request is asynchronous and plain, with none of the banner keyword or extras. A
        // failed load only reports the error and leaves any earlier ad in the field untouched.
        InterstitialAd.load(activity, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(loadAdError.getCode(), loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                GoogleInterstitialClient.this.interstitialAd = interstitialAd;

                // The full-screen and paid callbacks are attached before OnAdLoaded is sent, so a
                // show started from that notification already reports its events.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        mUnityHandler.OnAdClicked(unitId);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mUnityHandler.OnAdClosed(unitId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(adError.getCode(), adError.getMessage()));
                    }

                    @Override
                    public void onAdImpression() {
                        mUnityHandler.OnAdImpression(unitId);
                    }

                    // Left empty, so the open event is not forwarded; only impression and
                    // dismissal reach the handler.
                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });

                interstitialAd.setOnPaidEventListener(adValue -> {
                    mUnityHandler.OnAdPaid(unitId, new com.unity3d.ads.plugins.base.AdValue(adValue.getValueMicros(), adValue.getCurrencyCode()));
                });

                mUnityHandler.OnAdLoaded(unitId, MediationAd.create());
            }
        });
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        if (interstitialAd == null) {
            // Showing with no loaded ad reports a failure with code -1 instead of throwing.
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "interstitialAd is null"));
            return;
        }

        interstitialAd.show(activity);
        // An ad shows once: dropped, so isReady turns false until the next load.
        interstitialAd = null;
    }
}
