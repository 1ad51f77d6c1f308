/*
 * Process-wide singleton that checks whether the TradPlus SDK may start, starts it from a remote
 * JSON config and keeps one ad cache per format. initialize checks the remote flag, the privacy
 * choice and the config, parses the app id and per-format unit id lists into the three id fields,
 * starts the SDK and turns off SDK auto-load for interstitial and reward units. initCache must run
 * after initialize has filled those fields; it builds a cache under key 0, 1 or 2 for each
 * non-empty list. getCacheAd and refreshCache then look up caches by that key, and cache work runs
 * on the main thread.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.google.gson.reflect.TypeToken;
import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class TradPlusManager {
    private static volatile TradPlusManager instance;
    private final List<String> autoLoadCloseIdList = new ArrayList<>();
    /**
     * Written only inside runOnMainThread blocks; keys 0, 1 and 2 match the values the clients
     * return from getAdFormat.
     */
    private final Map<Integer, TradPlusAdCache> cacheMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by the SDK init callback, so it stays false if initialization was refused or never
     * completes.
     */
    private boolean initialized;
    public boolean enable = false;
    
    /**
     * These stay null until a parsed config supplies them; initCache replaces each non-empty one
     * with a de-duplicated HashSet.
     */
    Collection<String> bannerIds = null;
    Collection<String> interstitialIds = null;
    Collection<String> rewardIds = null;

    public static TradPlusManager instance() {
        if (instance == null) {
            synchronized (TradPlusManager.class) {
                if (instance == null) {
                    instance = new TradPlusManager();
                }
            }
        }
        return instance;
    }

    private boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    
    private void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread, so callers there see the work done on return; from other
        // threads the work is queued and the call returns first.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void setExtraSettings() {
        TradPlusSdk.setDebugMode(PluginManager.isDebugMode());

        // 关闭自动过期
        TradPlusSdk.setAutoExpiration(false);
        // 设置不自动缓存的 unitId
        autoLoadCloseIdList.addAll(interstitialIds == null ? new ArrayList<>() : interstitialIds);
        autoLoadCloseIdList.addAll(rewardIds == null ? new ArrayList<>() : rewardIds);
        // Interstitial and reward ids go into the "autoload_close" setting; banner ids are left
        // out, and a null list adds nothing.
        Map<String, Object> autoLoadCloseMap = new HashMap<>();
        autoLoadCloseMap.put("autoload_close", autoLoadCloseIdList);
        TradPlusSdk.setSettingDataParam(autoLoadCloseMap);
    }

    void getCacheAd(int format, double minEcpm, double maxEcpm, final GetAdCallback callback) {
        runOnMainThread(() -> {
            TradPlusAdCache cache = cacheMap.get(format);
            if (cache != null) {
                // The callback runs once on the main thread, with null when no cache exists for
                // the format.
                callback.callback(cache.getAd(minEcpm, maxEcpm));
            } else {
                callback.callback(null);
            }
        });
    }

    void initCache() {
        runOnMainThread(() -> {
            // Formats whose list is null or empty get no cache, so getCacheAd for them always
            // yields null.
            if (!isNullOrEmpty(bannerIds)) {
                bannerIds = new HashSet<>(bannerIds);
                cacheMap.put(0, new TradPlusAdCache(0, bannerIds));
            }
            if (!isNullOrEmpty(interstitialIds)) {
                interstitialIds = new HashSet<>(interstitialIds);
                cacheMap.put(1, new TradPlusAdCache(1, interstitialIds));
            }
            if (!isNullOrEmpty(rewardIds)) {
                rewardIds = new HashSet<>(rewardIds);
                cacheMap.put(2, new TradPlusAdCache(2, rewardIds));
            }
        });
    }

    void initialize(Activity activity, final InitListener initListener) {
        // Each early exit calls failed and returns without touching the SDK.
        enable = PluginManager.isTpxEnabled();
        if (!enable) {
            TradPlusCfg.log("RemoteConfig 未开启，不初始化 TradPlus");
            initListener.failed();
            return;
        }
        
        if (PluginManager.isPrivacyRefused()) {
            TradPlusCfg.log("用户拒绝隐私政策，不初始化 TradPlus");
            initListener.failed();
            return;
        }
        
        String config = PluginManager.getExtraParameter("configuration", "key_tradplus_config");
        if (TextUtils.isEmpty(config)) {
            TradPlusCfg.log("TradPlus 配置无效，appId 为空或无有效的 UnitId");
            initListener.failed();
            return;
        }

        
        HashMap<String, HashMap<String, List<String>>> tpConfig;
        String appId;
        try {
            // Expects an object keyed by app id whose value maps "0", "1" and "2" to unit id
            // lists. For example, {"app":{"1":["a","b"],"2":["c"]}} gives appId "app", no banner
            // ids, two interstitial ids and one reward id.
            tpConfig = Utils.rawGson.fromJson(config, new TypeToken<HashMap<String, HashMap<String, List<String>>>>(){}.getType());

            ArrayList<String> keyList = new ArrayList<>(tpConfig.keySet());
            // Takes the first key of a HashMap, so with several app ids the chosen one is not
            // fixed; an empty object throws here and ends in the catch as a failure.
            appId = keyList.get(0);

            HashMap<String, List<String>> idMap = tpConfig.get(appId);
            if (idMap != null){
                bannerIds = idMap.get(String.valueOf(0));
                interstitialIds = idMap.get(String.valueOf(1));
                rewardIds = idMap.get(String.valueOf(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            TradPlusCfg.log("TradPlus 配置解析异常: " + config);
            initListener.failed();
            return;
        }

        // The listener is registered before initSdk, so the completion callback can set
        // initialized and report success.
        TradPlusSdk.setTradPlusInitListener(() -> {
            initialized = true;
            initListener.success();
        });
        TradPlusSdk.initSdk(activity, appId);
        // Auto-load settings are applied right after the init request, not inside its completion
        // callback.
        setExtraSettings();
    }

    boolean isInitialized() {
        return initialized;
    }
    
    void refreshCache(MaxAdFormat adFormat, String unitId) {
        // transferFormat converts the MAX format into the same 0, 1 or 2 key; a format without a
        // cache is ignored.
        TradPlusAdCache cache = cacheMap.get(TradPlusCfg.transferFormat(adFormat));
        if (cache != null) {
            runOnMainThread(() -> cache.refresh(unitId));
        }
    }
    
    interface InitListener {
    
    void success();

    void failed();
    }

    interface GetAdCallback {
        void callback(TradPlusAd ad);
    }
}
