/*
 * Holds one TradPlusAd per request unit id for a single ad format, all created and loading from
 * construction. getAd picks the highest-eCPM ad that is loaded, unlocked and inside a price band,
 * and replaces any stale or unready ad it passes over. refresh(String) runs after MAX used an ad
 * of some unit: it replaces that unit's ad and every other ad that is not ready. A replacement
 * always swaps the slot in place for a new ad of the same unit that starts loading at once, so the
 * list keeps its size and order.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import com.unity3d.ads.plugins.PluginManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * tradplus广告缓存器，管理 [相同广告类型] 的所有广告
 */
final class TradPlusAdCache {

    /**
     * 广告格式
     */
    private final int adFormat;
    /**
     * 广告缓存列表
     */
    private final List<TradPlusAd> cacheList;

    /**
     * @param requestUnitIds 请求广告ID列表
     */
    TradPlusAdCache(int adFormat, Collection<String> requestUnitIds) {
        this.cacheList = new ArrayList<>();
        this.adFormat = adFormat;
        for (String requestUnitId : requestUnitIds) {
            TradPlusAd tradPlusAd = createTradPlusAd(adFormat, requestUnitId);
            tradPlusAd.load();
            // The event is sent after load() so that getRequestId returns the id doLoad has just
            // generated.
            TradPlusEventHandler.sendTpxRequest(tradPlusAd.getRequestId(), tradPlusAd.getAdFormat(), tradPlusAd.getRequestUnitId(), TradPlusEventHandler.SCENE_INIT);
            cacheList.add(tradPlusAd);
        }
    }

    private static TradPlusAd createTradPlusAd(int adFormat, String requestUnitId) {
        switch (adFormat) {
            case 0:
                return new TradPlusBannerClient(PluginManager.getCurrentActivity(), requestUnitId);
            case 1:
                return new TradPlusInterstitialClient(PluginManager.getCurrentActivity(), requestUnitId);
            case 2:
                return new TradPlusRewardClient(PluginManager.getCurrentActivity(), requestUnitId);
            default:
                // The codes 0, 1 and 2 match getAdFormat in the banner, interstitial and reward
                // clients and the values transferFormat returns.
                throw new IllegalArgumentException("广告格式不正确：" + adFormat);
        }
    }

    /**
     * Returns the replaced ad without destroying it; each caller decides what to do with it.
     */
    private TradPlusAd refresh(int index) {
        TradPlusAd old = cacheList.get(index);
        String requestUnitId = old.getRequestUnitId();
        TradPlusAd next = createTradPlusAd(adFormat, requestUnitId);
        next.load();
        cacheList.set(index, next);
        return old;
    }

    private void refreshForExpire(int index, TradPlusAd target) {
        TradPlusCfg.log("Refresh for expire" + TradPlusCfg.baseLog(target));
        // Destroying first also cancels any pending retry, so the discarded ad cannot start a new
        // load after it leaves the list.
        target.destroy();
        refresh(index);
        TradPlusAd next = cacheList.get(index);
        TradPlusEventHandler.sendTpxRequest(next.getRequestId(), next.getAdFormat(), next.getRequestUnitId(), TradPlusEventHandler.SCENE_EXPIRE);
    }

    private void refreshForLoaded(int index, TradPlusAd target) {
        TradPlusCfg.log("Refresh for loaded" + TradPlusCfg.baseLog(target));
        TradPlusAd old = refresh(index);
        // The used ad is not destroyed. A used banner is shown here explicitly because its
        // TPBanner was created with auto-show turned off.
        if (old instanceof TradPlusBannerClient) {
            ((TradPlusBannerClient) old).tpBanner.showAd();
        }
        TradPlusAd next = cacheList.get(index);
        TradPlusEventHandler.sendTpxRequest(next.getRequestId(), next.getAdFormat(), next.getRequestUnitId(), TradPlusEventHandler.SCENE_BIDDING);
    }

    /**
     * 获取价格区间内最高价的广告
     */
    TradPlusAd getAd(double priceFloor, double priceCeil) {
        double bestEcpm = -1;
        TradPlusAd winner = null;
        for (int i = 0; i < cacheList.size(); i++) {
            TradPlusAd tradPlusAd = cacheList.get(i);
            // A slot replaced earlier in this loop now holds a LOADING ad, so it is not considered
            // until a later call.
            if (tradPlusAd.getStatus() == TradPlusAd.Status.LOADED && !tradPlusAd.isLocked()) { // 只从已有的广告中寻找
                if (tradPlusAd.cacheTimeout() || !tradPlusAd.isReady()) {
                    refreshForExpire(i, tradPlusAd);
                } else {
                    double ecpm = tradPlusAd.getEcpm();
                    // The floor is inclusive, the ceiling exclusive, and the strict > keeps the
                    // first of equal prices. With floor 1.0, ceiling 5.0 and prices 0.8, 3.2, 5.0,
                    // 3.2, the first 3.2 wins; with no match the result is null.
                    if (ecpm > bestEcpm && ecpm >= priceFloor && ecpm < priceCeil) {
                        winner = tradPlusAd;
                        bestEcpm = ecpm;
                    }
                }
            }
        }
        return winner;
    }

    /**
     * @param excludeUnitId 已被使用的请求广告ID，对应广告重新加载；其他未就绪的广告按过期处理
     */
    void refresh(String excludeUnitId) {
        for (int i = 0; i < cacheList.size(); i++) {
            TradPlusAd tradPlusAd = cacheList.get(i);
            // Every entry whose unit id matches is reloaded. Any other entry whose isReady() is
            // false is destroyed and replaced, whatever its status.
            if (excludeUnitId.equals(tradPlusAd.getRequestUnitId())) {
                // 使用了这个广告，重新加载
                refreshForLoaded(i, tradPlusAd);
            } else {
                // 其他广告，未就绪时也要重新加载
                if (!tradPlusAd.isReady()) {
                    refreshForExpire(i, tradPlusAd);
                }
            }
        }
    }

}
