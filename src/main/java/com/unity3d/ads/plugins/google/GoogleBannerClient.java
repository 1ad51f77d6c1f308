/*
 * Wraps a single AdMob AdView behind the plugin's banner base class and turns its listener events
 * into calls on mUnityHandler, keyed by the unit id. A load first destroys any previous view. It
 * then builds a new hidden, transparent AdView sized by GoogleCfg.transformAdSize, hands it to the
 * caller through the QueryCallback, and only then starts the network request. Showing and hiding
 * resume and pause the view, and destroy releases it. All three share the one adView field, so a
 * client holds at most one banner at a time.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public class GoogleBannerClient extends BaseBannerClient {

    /**
     * The only banner this client owns; it is replaced on each load and is null after destroy.
     */
    private AdView adView;

    public GoogleBannerClient(UnityBannerCallback2 callback) {
        super(GoogleCfg.sPlatform, callback);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (adView != null) {
            adView.destroy();
        }

        adView = null;
    }

    @Override
    protected void loadBannerImpl(Activity activity, String unitId, int width, int height, int position, QueryCallback<View> callback) {
        // The earlier view is released here rather than left running next to the new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adView = new AdView(activity);
        adView.setBackgroundColor(Color.TRANSPARENT);

        adView.setAdSize(GoogleCfg.transformAdSize(activity.getApplicationContext(), width, height));
        adView.setAdUnitId(unitId);
        // The view starts as GONE, and nothing in this method makes it visible.
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onAdClosed() {
                mUnityHandler.OnBannerDetailClosed(unitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(loadAdError.getCode(), loadAdError.getMessage()));
            }

            @Override
            public void onAdImpression() {
                mUnityHandler.OnAdImpression(unitId);
            }

            @Override
            public void onAdLoaded() {
                mUnityHandler.OnAdLoaded(unitId, MediationAd.create());
            }

            @Override
            public void onAdOpened() {
                mUnityHandler.OnBannerDetailOpened(unitId);
            }
        });

        // Revenue is passed on as micros plus a currency code; for example, 1500 micros means
        // 0.0015 of that currency.
        adView.setOnPaidEventListener(adValue -> {
            mUnityHandler.OnAdPaid(unitId, new com.unity3d.ads.plugins.base.AdValue(adValue.getValueMicros(), adValue.getCurrencyCode()));
        });

        // The view goes back to the caller before loadAd, so the caller has it even if the load
        // later fails. Loaded or failed state arrives only through the listener above.
        callback.onResult(adView);

        //Build adRequest
        Bundle extra = new Bundle();
        // These extras go with the request to the AdMob adapter through addNetworkExtrasBundle
        // below.
        extra.putString("is_unity", "1");
        extra.putString("adw", "true");

        AdRequest request = new AdRequest.Builder()
                .addKeyword("unity-admob-default")
                .setRequestAgent("unity")
                .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                .build();

        adView.loadAd(request);
    }

    @Override
    protected void onBannerHidden(String unitId) {
        // This guard covers hide or show arriving before any load or after destroy.
        if (adView == null) return;
        adView.pause();
    }

    @Override
    protected void onBannerShown(String unitId) {
        if (adView == null) return;
        adView.resume();
    }
}
