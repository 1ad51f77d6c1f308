/*
 * Base for one ADX ad network adapter. init reads the source's config from AdxManager and calls
 * the subclass's performInit. Only after that reports success does it create one AdxAdCacheManager
 * per ad format that has unit ids. Those managers receive load, failure and destroy events, routed
 * by each ad's format, and answer cache lookups by eCPM range or loaded unit id. Before init
 * succeeds, or for a format without ids, lookups return null and events are dropped.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Application;

import androidx.annotation.NonNull;

import com.unity3d.ads.plugins.max.adx.cache.AdxAdCacheManager;
import com.unity3d.ads.plugins.max.adx.callback.InitCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class AdxAdBaseAdapter {

    protected final AdxSource adxSource;
    /**
     * Keyed by ad format. If the config lists the same format twice, the later unit with ids
     * replaces the earlier manager.
     */
    private final Map<Integer, AdxAdCacheManager> cacheMap = new HashMap<>();
    private AdxConfig adxConfig;

    public AdxAdBaseAdapter(AdxSource adxSource) {
        this.adxSource = adxSource;
    }

    public final void init(Application application) {
        adxConfig = AdxManager.instance().getAdxConfig(adxSource);
        if(adxConfig != null) {
            performInit(application, adxConfig, success -> {
                if(success) {
                    AdxUtils.log(adxSource + " Adapter: 初始化成功");
                    for (final AdxConfig.AdUnit unit : adxConfig.adUnits) {
                        // Units with an empty ids array get no cache manager, so ads of that
                        // format are never cached.
                        if (unit.ids.length > 0) {
                            cacheMap.put(unit.adFormat, new AdxAdCacheManager(unit.adFormat, unit.ids, AdxAdBaseAdapter.this));
                        }
                    }
                }
                else {
                    AdxUtils.log(adxSource + " Adapter: 初始化失败");
                }
            });
        }
        else {
            AdxUtils.log(adxSource + " Adapter: 配置文件为空，不初始化");
        }
    }

    /**
     * Creation goes straight to the subclass and does not touch the cache managers.
     */
    public AdxBaseAd<?> createAd(int adFormat, @NonNull String adUnitId) {
        return performCreateAd(adFormat, adUnitId);
    }

    /**
     * Returns null when no manager exists for the format; otherwise the manager picks the ad
     * within the given eCPM bounds.
     */
    AdxBaseAd<?> findCacheAd(int adFormat, double minEcpm, double maxEcpm) {
        AdxAdCacheManager cacheManager = cacheMap.get(adFormat);
        return cacheManager != null ? cacheManager.findAd(minEcpm, maxEcpm) : null;
    }

    AdxBaseAd<?> findCacheAd(int adFormat, @NonNull String loadedUnitId) {
        AdxAdCacheManager cacheManager = cacheMap.get(adFormat);
        return cacheManager != null ? cacheManager.findAd(loadedUnitId) : null;
    }

    public final void onAdDestroy(@NonNull AdxBaseAd<?> ad, boolean expire) {
        AdxAdCacheManager cacheManager = cacheMap.get(ad.getAdFormat());
        if(cacheManager != null) {
            cacheManager.onAdDestroy(ad, expire);
        }
    }

    public final void onAdLoadFailed(@NonNull AdxBaseAd<?> ad) {
        AdxAdCacheManager cacheManager = cacheMap.get(ad.getAdFormat());
        if(cacheManager != null) {
            cacheManager.onAdLoadFailed(ad);
        }
    }

    public final void onAdLoaded(@NonNull AdxBaseAd<?> ad) {
        AdxAdCacheManager cacheManager = cacheMap.get(ad.getAdFormat());
        if(cacheManager != null) {
            cacheManager.onAdLoaded(ad);
        }
    }

    /**
     * 广告网络名称
     */
    public abstract String getNetworkName();

    protected abstract AdxBaseAd<?> performCreateAd(int adFormat, @NonNull String adUnitId);
    protected abstract void performInit(Application app, AdxConfig config, @NonNull InitCallback callback);
}
