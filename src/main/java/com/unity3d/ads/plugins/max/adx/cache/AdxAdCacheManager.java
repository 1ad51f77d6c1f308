/*
 * Keeps loaded ads of one ad format, keyed by their request unit ID, and feeds new ads into an
 * AdxAdCacheTaskQueue that loads them one at a time. The constructor queues one ad per unit ID
 * that the adapter can create. The load callbacks pass each result to the queue, and onAdLoaded
 * also stores the ad in the map. onAdDestroy drops the map entry and queues a fresh ad for the
 * same unit ID, so each unit ID keeps being refilled. findAd(double, double) returns the
 * highest-priced ready ad within a price range and destroys stale entries along the way.
 */
package com.unity3d.ads.plugins.max.adx.cache;

import com.unity3d.ads.plugins.max.adx.AdxAdBaseAdapter;
import com.unity3d.ads.plugins.max.adx.AdxBaseAd;
import com.unity3d.ads.plugins.max.adx.AdxEventHandler;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告缓存管理类。
 * <p>
 * 对外提供加载结果回调。对内管理广告缓存队列，并处理销毁逻辑。
 */
public final class AdxAdCacheManager {

    /**
     * Holds one entry per unit ID, so a later successful load for the same unit ID replaces the
     * earlier ad.
     */
    final private Map<String, AdxBaseAd<?>> cacheMap = new ConcurrentHashMap<>();
    private final AdxAdCacheTaskQueue adQueue = new AdxAdCacheTaskQueue();
    private final int adFormat;
    private final AdxAdBaseAdapter adapter;

    public AdxAdCacheManager(int adFormat, String[] unitIds, AdxAdBaseAdapter adapter) {
        this.adFormat = adFormat;
        this.adapter = adapter;

        for (var unitId : unitIds) {
            var ad = adapter.createAd(adFormat, unitId);
            // The adapter returns null for formats it cannot build, and then no task is queued for
            // that unit ID.
            if (ad == null) continue;

            ad.requestScene = AdxEventHandler.SCENE_INIT;
            adQueue.append(ad);
        }
    }

    private int cacheSize() {
        return cacheMap.size();
    }

    private void logStatus() {
        AdxUtils.log("当前缓存状态 => adFormat=" + AdxUtils.getAdFormatLabel(adFormat) + ", 可用缓存数量=" + cacheSize());
    }

    /**
     * 查询所有可用的缓存广告，返回 ecpm 在 [ecpmLowerBound, ecpmUpperBound) 区间内最高的那个，
     * 并销毁已过期或未就绪的缓存
     *
     * @return ecpm 最高的广告，没有则返回 null
     */
    public AdxBaseAd<?> findAd(double ecpmLowerBound, double ecpmUpperBound) {
        AdxBaseAd<?> result = null;

        var destroyedList = new ArrayList<AdxBaseAd<?>>();
        // Starting below zero lets an ad priced at 0 still win if the bounds allow it; with bounds
        // [1.0, 5.0) and ready ads priced 0.5, 3.2 and 4.8, the 4.8 ad is returned.
        var maxEcpm = -1d;

        for (var ad : cacheMap.values()) {
            // Locked ads are skipped entirely: they are neither returned nor destroyed.
            if (ad == null || ad.isLocked()) continue;

            if (ad.cacheTimeout() || !ad.isReady()) {
                // 遍历中不修改原 Map，遍历结束后再统一销毁
                destroyedList.add(ad);
                continue;
            }

            var ecpm = ad.getEcpm();
            // The lower bound is inclusive and the upper bound exclusive; the strict greater-than
            // keeps the first of two equally priced ads in map iteration order.
            if (ecpm > maxEcpm && ecpm >= ecpmLowerBound && ecpm < ecpmUpperBound) {
                result = ad;
                maxEcpm = ecpm;
            }
        }

        for (var destroyedAd : destroyedList) {
            // 过期或未就绪的缓存都销毁
            destroyedAd.destroy(true);
        }

        return result;
    }

    public AdxBaseAd<?> findAd(String unitId) {
        return cacheMap.get(unitId);
    }

    public void onAdDestroy(AdxBaseAd<?> ad, boolean isExpired) {
        // The entry is removed by unit ID before the replacement is built, so the replacement can
        // later take the same key.
        cacheMap.remove(ad.requestUnitId);
        logStatus();

        var newAd = adapter.createAd(adFormat, ad.requestUnitId);
        if (newAd == null) return;

        // The scene tells the replacement request why it was made: expiry, or otherwise the
        // bidding path.
        if (isExpired) {
            newAd.requestScene = AdxEventHandler.SCENE_EXPIRE;
        } else {
            newAd.requestScene = AdxEventHandler.SCENE_BIDDING;
        }

        adQueue.append(newAd);
    }

    public void onAdLoadFailed(AdxBaseAd<?> ad) {
        logStatus();
        adQueue.onAdLoadFailed(ad);
    }

    public void onAdLoaded(AdxBaseAd<?> ad) {
        // The ad must be in the map before the queue moves on, so findAd can see it as soon as the
        // next load starts.
        cacheMap.put(ad.requestUnitId, ad);
        logStatus();
        adQueue.onAdLoaded(ad);
    }
}
