package com.unity3d.ads.plugins.max;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.max.adx.tradplus.TradPlusCfg;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn AppLovin MAX objects into the plugin's own types. MAX errors become
 * IErrorClient instances; for load failures, the error optionally carries a per-network latency
 * JSON. Ads become ExtraParams and revenue figures, and a requested banner size is mapped to a MAX
 * format. The private constructor throws, so the class is only used through its statics. sPlatform
 * is the Platform value that MAX clients pass to their base classes.
 */
public final class ApplovinCfg {
    public static final Platform sPlatform = new Platform(50027, "Applovin_Max");

    public static final String KEY_MAX_REQUEST_ID = "key_max_request_id";

    private ApplovinCfg() {
        throw new UnsupportedOperationException();
    }

    /**
     * No waterfall data is attached here, so the last argument is null, unlike the load-failure
     * variant.
     */
    public static IErrorClient ToErrorClient(MaxError maxError) {
        return ErrorClient.create(maxError.getCode(),
                maxError.getMessage(),
                maxError.getMediatedNetworkErrorCode(),
                maxError.getMediatedNetworkErrorMessage(),
                null);
    }

    public static IErrorClient ToErrorClientForAdLoadFailed(MaxError maxError) {
        return ErrorClient.create(maxError.getCode(),
                maxError.getMessage(),
                maxError.getMediatedNetworkErrorCode(),
                maxError.getMediatedNetworkErrorMessage(),
                buildAdLoadLatency(maxError.getWaterfall()));
    }

    /**
     * Returns null in four cases: when there is no waterfall, when latency sending is disabled,
     * when there are no responses, or when every response is null. Otherwise each response becomes
     * a map, and the list is serialized as a JSON array with Utils.rawGson. For example, one
     * loaded response of 120 ms gives [{"network_name":...,"latency":120,"load_status":-2,...}].
     */
    static String buildAdLoadLatency(MaxAdWaterfallInfo waterfallInfo) {
        if(waterfallInfo==null)return null;
        if (!PluginManager.isSendLoadLatency()) return null;
        List<MaxNetworkResponseInfo> networkResponses = waterfallInfo.getNetworkResponses();
        if (networkResponses == null) return null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (MaxNetworkResponseInfo networkResponse : networkResponses) {
            if (networkResponse == null) continue;
            // load_status -2:AD_LOADED -1:AD_LOAD_NOT_ATTEMPTED -3:FAILED_TO_LOAD 0: other
            int loadStatus = 0;
            switch (networkResponse.getAdLoadState()) {
                case AD_LOAD_NOT_ATTEMPTED:
                    loadStatus = -1;
                    break;
                case AD_LOADED:
                    loadStatus = -2;
                    break;
                case FAILED_TO_LOAD:
                    loadStatus = -3;
                    break;
                default:
                    break;
            }
            Map<String, Object> map = new HashMap<>();
            String networkName = null;
            MaxMediatedNetworkInfo mediatedNetwork = networkResponse.getMediatedNetwork();
            if (mediatedNetwork != null) {
                networkName = mediatedNetwork.getName();
            }
            // placement_id appears only when credentials exist, and defaults to "". The
            // credentials' network_name is a fallback used only when the mediated network gave no
            // name.
            Bundle credentials = networkResponse.getCredentials();
            if (credentials != null) {
                map.put("placement_id", credentials.getString("placement_id", ""));
                if (TextUtils.isEmpty(networkName)) {
                    networkName = credentials.getString("network_name");
                }
            }
            map.put("network_name", networkName);
            map.put("latency", networkResponse.getLatencyMillis());
            map.put("load_status", loadStatus);
            list.add(map);
        }
        if (list.isEmpty()) return null;
        return Utils.rawGson.toJson(list);
    }

    /**
     * creative_id, dspId and dspName are added only in test mode. network_placement comes from the
     * TradPlus unit id when the ad is from that network.
     */
    public static ExtraParams buildExtraParams(MaxAd maxAd) {
        ExtraParams result = new ExtraParams();
        result.put("placement_name", maxAd.getPlacement());
        result.put("network_name", maxAd.getNetworkName());
        result.put("network_placement", getNetworkPlacementName(maxAd));
        if (PluginManager.isTestMode()) {
            result.put("creative_id", maxAd.getCreativeId());
            result.put("dspId", maxAd.getDspId());
            result.put("dspName", maxAd.getDspName());
        }
        return result;
    }

    /**
     * Only an exact 320x50 maps to BANNER; apart from that, the height alone decides the format.
     * For example, 728x90 gives LEADER, 320x100 gives LEADER (height ≤ 100), 300x250 gives MREC,
     * and any height above 250 falls back to BANNER.
     */
    public static MaxAdFormat getBannerFormat(int width, int height) {
        if (width == 320 && height == 50) {
            return MaxAdFormat.BANNER;
        } else if (height <= 100) {
            return MaxAdFormat.LEADER;
        } else if (height <= 250) {
            return MaxAdFormat.MREC;
        } else {
            return MaxAdFormat.BANNER;
        }
    }

    /**
     * For non-TradPlus ads, the eCPM is the per-impression revenue times 1000, so a revenue of
     * 0.002 gives 2.0.
     */
    public static double getEcpm(MaxAd ad) {
        return TradPlusCfg.isTradPlusNetwork(ad) ? TradPlusCfg.getTradPlusAdEcpm(ad) : ad.getRevenue() * 1000;
    }

    static String getNetworkPlacementName(MaxAd ad) {
        return TradPlusCfg.isTradPlusNetwork(ad) ? TradPlusCfg.getTradPlusAdTrueUnitId(ad) : ad.getNetworkPlacement();
    }

    public static long getRevenueInMicros(MaxAd maxAd) {
        // The value is truncated by the long cast. With the numbers above, an eCPM of 2.0 becomes
        // 2000, which equals 0.002 × 1,000,000 micros.
        return (long) (getEcpm(maxAd) * 1000);
    }

    public static boolean isFacebookNetwork(String mediatedNetwork) {
        // Only these two exact, case-sensitive names match.
        return Arrays.asList("Facebook", "Facebook Native").contains(mediatedNetwork);
    }

    public static void showDebug(Context context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }
}
