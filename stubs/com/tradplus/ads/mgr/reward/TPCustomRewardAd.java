// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): a loaded rewarded ad. A show
// of a ready ad reports, on the main thread, impression, video start and end, the reward and close
// at once (no ad screen is shown here) and uses the ad up; a show of a spent or destroyed ad
// reports a video error.
package com.tradplus.ads.mgr.reward;

import android.app.Activity;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;

import java.util.function.Supplier;

public class TPCustomRewardAd {
    private final TPAdInfo adInfo;
    private final Supplier<RewardAdListener> listener;
    private final TPBaseAdapter adapter = new TPBaseAdapter();

    public TPCustomRewardAd(TPAdInfo adInfo, Supplier<RewardAdListener> listener) {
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
            RewardAdListener l = listener.get();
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
            l.onAdReward(adInfo);
            l.onAdClosed(adInfo);
        });
    }

    public void onDestroy() {
        adapter.consume();
    }
}
