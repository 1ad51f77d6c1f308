// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): the per-layer events of a
// load. The stand-in fills from one layer and reports none of them.
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface LoadAdEveryLayerListener {
    void onAdAllLoaded(boolean isSuccess);

    void onAdIsLoading(String adUnitId);

    void onAdStartLoad(String adUnitId);

    void onBiddingStart(TPAdInfo adInfo);

    void onBiddingEnd(TPAdInfo adInfo, TPAdError error);

    void oneLayerLoadStart(TPAdInfo adInfo);

    void oneLayerLoaded(TPAdInfo adInfo);

    void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo);
}
