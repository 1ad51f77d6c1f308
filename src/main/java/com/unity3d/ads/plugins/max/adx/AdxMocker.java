/*
 * Supplies test overrides per ad id: a mock eCPM, a retry count and a bidding-failure flag. They
 * are read once, when the class is loaded, from the key_max_adx_mock_config extra parameter, which
 * holds a JSON array. Each getter looks the id up and returns a neutral default (null, 0 or false)
 * when no entry exists.
 */
package com.unity3d.ads.plugins.max.adx;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdxMocker {

    /**
     * Stays the empty map when the parameter is empty or fails to parse, so lookups never hit a
     * null map.
     */
    private static Map<String, AdxMockInfo> mockInfoMap = Collections.emptyMap();

    static {
        String maxAdxMockConfig = PluginManager.getExtraParameter("configuration", "key_max_adx_mock_config");
        if (!TextUtils.isEmpty(maxAdxMockConfig)) {
            try {
                List<AdxMockInfo> mockConfigs = Utils.rawGson.fromJson(maxAdxMockConfig, new TypeToken<ArrayList<AdxMockInfo>>() {
                }.getType());
                mockInfoMap = new HashMap<>();
                // An entry with a repeated id overwrites the earlier one. A JSON null array makes
                // this loop throw, and the catch below leaves the map empty.
                for (AdxMockInfo info : mockConfigs) {
                    mockInfoMap.put(info.id, info);
                }
            } catch (Exception e) {
                AdxUtils.logError("Mock Ecpm 解析异常: " + maxAdxMockConfig, e);
            }
        }
    }

    public static boolean getIsMockBiddingFail(String adId) {
        AdxMockInfo adxMockInfo = mockInfoMap.get(adId);
        if (adxMockInfo != null) {
            return adxMockInfo.bidding_fail;
        }
        return false;
    }

    @Nullable
    public static Double getMockEcpm(String adId) {
        AdxMockInfo adxMockInfo = mockInfoMap.get(adId);
        if (adxMockInfo != null) {
            // Can still be null when an entry omits value, so a null result means no mock eCPM in
            // both cases.
            return adxMockInfo.value;
        }
        return null;
    }

    public static int getMockRetryTimes(String adId) {
        AdxMockInfo adxMockInfo = mockInfoMap.get(adId);
        if (adxMockInfo != null) {
            return adxMockInfo.retry_times;
        }
        return 0;
    }

    public static class AdxMockInfo {
        public String id;
        public Double value;
        public int retry_times;
        public boolean bidding_fail;

        public AdxMockInfo(String id, Double value, int retry_times, boolean bidding_fail) {
            this.id = id;
            this.value = value;
            this.retry_times = retry_times;
            this.bidding_fail = bidding_fail;
        }
    }
}
