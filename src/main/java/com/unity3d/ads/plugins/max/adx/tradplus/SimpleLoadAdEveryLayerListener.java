/*
 * A base for TradPlus's LoadAdEveryLayerListener: all eight callbacks, from the start of loading
 * through bidding and each layer to onAdAllLoaded, have empty bodies. The class stays abstract, so
 * it must be subclassed even when nothing is overridden.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

/**
 * Ignores every per-layer load event; subclasses override the ones they need.
 */
public abstract class SimpleLoadAdEveryLayerListener implements LoadAdEveryLayerListener {
    @Override
    public void onAdAllLoaded(boolean isSuccess) {
    }

    @Override
    public void onAdIsLoading(String adUnitId) {
    }

    @Override
    public void onAdStartLoad(String adUnitId) {
    }

    @Override
    public void onBiddingStart(TPAdInfo adInfo) {
    }

    @Override
    public void onBiddingEnd(TPAdInfo adInfo, TPAdError error) {
    }

    @Override
    public void oneLayerLoadStart(TPAdInfo adInfo) {
    }

    @Override
    public void oneLayerLoaded(TPAdInfo adInfo) {
    }

    /**
     * The error comes before adInfo here, the reverse of the order in onBiddingEnd.
     */
    @Override
    public void oneLayerLoadFailed(TPAdError error, TPAdInfo adInfo) {
    }
}
