// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): a loaded interstitial. A show
// of a ready ad reports, on the main thread, impression, video start and end and close at once (no
// ad screen is shown here) and uses the ad up; a show of a spent or destroyed ad reports a video
// error.
package com.tradplus.ads.mgr.interstitial;

import android.app.Activity;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;

import java.util.function.Supplier;

public class TPCustomInterstitialAd {
    private final TPAdInfo adInfo;
    private final Supplier<InterstitialAdListener> listener;
    private final TPBaseAdapter adapter = new TPBaseAdapter();

    public TPCustomInterstitialAd(TPAdInfo adInfo, Supplier<InterstitialAdListener> listener) {
        this.adInfo = adInfo;
        this.listener = listener;
    }

    public TPAdInfo getTPAdInfo() {
        return adInfo;
    }

    public TPBaseAdapter getCustomAdapter() {
        return adapter;
    }

    public void showAd(Activity activity, String sceneId) {
        boolean ready = adapter.consume();
        TradPlusNetwork.post(() -> {
            InterstitialAdListener l = listener.get();
            if (l == null) {
                return;
            }
            if (!ready) {
                l.onAdVideoError(adInfo, new TPAdError(5, "Ad not ready"));
                return;
            }
            l.onAdImpression(adInfo);
            l.onAdVideoStart(adInfo);
            l.onAdVideoEnd(adInfo);
            l.onAdClosed(adInfo);
        });
    }

    public void onDestroy() {
        adapter.consume();
    }
}
