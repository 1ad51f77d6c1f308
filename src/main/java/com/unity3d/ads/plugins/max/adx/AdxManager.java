/*
 * Owns the adx configuration and the per-source adapters as a lazily created, process-wide
 * singleton. The constructor decides once whether adx is enabled: privacy refusal, an empty config
 * string, a parse failure or an empty parsed map each leave it disabled with no adapters.
 * Otherwise it registers an adapter per source and records the network names that identify adx.
 * init() then initializes those adapters on the main thread exactly once, and the findCacheAd
 * methods ask the adapters for cached ads.
 */
package com.unity3d.ads.plugins.max.adx;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.max.adx.ironsource.AdxIronSourceAdapter;
import com.unity3d.ads.plugins.max.adx.tradplus.AdxTradPlusAdAdapter;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class AdxManager {
    /**
     * Volatile so that the double-checked read in instance() sees a fully constructed object.
     */
    private volatile static AdxManager instance;

    /**
     * Filled only by registerAdapters, so it is empty when adx is disabled; getAllAdxSources then
     * returns an empty array and init initializes nothing.
     */
    private final Map<AdxSource, AdxAdBaseAdapter> adapterMap = new HashMap<>();
    /**
     * The names that isAdxNetwork matches against; the list stays empty when adx is disabled.
     */
    private final List<String> networkNames = new ArrayList<>();
    /**
     * JSON keys become AdxSource values through their serialized names. The field stays the empty
     * map unless parsing succeeds.
     */
    private Map<AdxSource, AdxConfig> adxConfigMap = Collections.emptyMap();

    public final boolean enabled;
    private volatile boolean initCalled = false;

    private AdxManager() {
        if (PluginManager.isPrivacyRefused()) {
            AdxUtils.log("用户拒绝隐私政策，不启用 Adx");
            enabled = false;
            return;
        }

        AdxUtils.log("AdxConfig 配置：" + PluginManager.getAdxConfig());
        if (!TextUtils.isEmpty(PluginManager.getAdxConfig())) {
            try {
                // A syntax or type error lands in the catch, which resets to an empty map and so
                // disables adx below.
                this.adxConfigMap = Utils.rawGson.fromJson(PluginManager.getAdxConfig(), new TypeToken<HashMap<AdxSource, AdxConfig>>() {
                }.getType());
            } catch (Exception e) {
                AdxUtils.log("AdxConfig 解析出错：" + e.getMessage());
                this.adxConfigMap = Collections.emptyMap();
            }
        }
        if (this.adxConfigMap.isEmpty()) {
            enabled = false;
            AdxUtils.log("Adx 配置全关或为空，不启动 Adx");
            return;
        }
        enabled = true;
        // Both sources are registered whenever the parsed config is non-empty, whichever sources
        // it actually lists.
        registerAdapters();
        // The custom mediation network name goes first, followed by each registered adapter's own
        // name.
        networkNames.add(AdxCustomMediationAdapter.NETWORK_NAME);
        for (AdxAdBaseAdapter adapter : adapterMap.values()) {
            networkNames.add(adapter.getNetworkName());
        }
        AdxUtils.log("NetworkName集合=" + Arrays.toString(networkNames.toArray()));
    }

    @Nullable
    private AdxBaseAd<?> findCacheAdFromSingleSource(AdxSource source, int adFormat, double minEcpm, double maxEcpm) {
        AdxAdBaseAdapter adapter = this.adapterMap.get(source);
        if (adapter == null) {
            return null;
        }
        return adapter.findCacheAd(adFormat, minEcpm, maxEcpm);
    }

    public static AdxManager instance() {
        if (instance == null) {
            synchronized (AdxManager.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from each constructing a manager.
                    instance = new AdxManager();
                }
            }
        }
        return instance;
    }

    private void registerAdapters() {
        this.adapterMap.put(AdxSource.TRADPLUS, new AdxTradPlusAdAdapter(AdxSource.TRADPLUS));
        this.adapterMap.put(AdxSource.IRONSOURCE, new AdxIronSourceAdapter(AdxSource.IRONSOURCE));
    }

    public boolean debugMode() {
        return PluginManager.isDebugMode();
    }

    @Nullable
    public AdxBaseAd<?> findCacheAd(@NonNull AdxSource adxSource, int adFormat, String maxAdUnitId) {
        AdxAdBaseAdapter adapter = this.adapterMap.get(adxSource);
        if (adapter == null) {
            return null;
        }
        return adapter.findCacheAd(adFormat, maxAdUnitId);
    }

    /**
     * 在各来源的缓存广告中取 eCPM 最高的一个，没有则返回 null
     */
    @Nullable
    public AdxBaseAd<?> findCacheAd(AdxSource[] adxSources, int adFormat, double floorPrice, double maxPrice) {
        // Starting at -1 lets an ad with an eCPM of 0 or more win. The strict comparison keeps the
        // earlier source on ties: two ads at 1.5 from the first and second sources return the
        // first. An empty array returns null.
        double bestEcpm = -1;
        AdxBaseAd<?> bestAd = null;
        for (AdxSource adxSource : adxSources) {
            AdxBaseAd<?> ad = findCacheAdFromSingleSource(adxSource, adFormat, floorPrice, maxPrice);
            if (ad != null) {
                double adEcpm = ad.getEcpm();
                if (adEcpm > bestEcpm) {
                    bestAd = ad;
                    bestEcpm = adEcpm;
                }
            }
        }
        return bestAd;
    }

    AdxAdBaseAdapter getAdapter(AdxSource adxSource) {
        // Throws NullPointerException for a source without an adapter, which covers every source
        // when adx is disabled.
        return Objects.requireNonNull(this.adapterMap.get(adxSource));
    }

    @Nullable
    public AdxConfig getAdxConfig(@NonNull AdxSource adxSource) {
        return this.adxConfigMap.get(adxSource);
    }

    public AdxSource[] getAllAdxSources() {
        return adapterMap.keySet().toArray(new AdxSource[0]);
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * 初始化各 Adx 适配器，只执行一次
     */
    public void init(@NonNull Application app) {

        // Fast path without locking. The flag is then checked and set under the class lock, so
        // only one caller goes on to post the adapter init.
        if (initCalled) {
            AdxUtils.log("AdxManager 已被初始化过");
            return;
        }

        synchronized (AdxManager.class) {
            if (initCalled) {
                AdxUtils.log("AdxManager 已在另外的线程初始化");
                return;
            }
            initCalled = true;
        }

        // Adapter init runs later on the main thread, so init() returns before the adapters are
        // ready. Because the flag is already set, a later call never runs adapter init again.
        Handler.postMain(() -> {
            for (AdxAdBaseAdapter adapter : adapterMap.values()) {
                adapter.init(app);
            }
        });
    }

    /**
     * 是不是 Adx 广告网络
     */
    public boolean isAdxNetwork(String networkName) {
        // Always false while adx is disabled, even for the custom mediation name.
        return this.enabled && networkNames.contains(networkName);
    }

}
