/*
 * Static helpers that tie MAX ads to the TradPlus cache. A cached ad is described to MAX by a
 * creative id of the form "ecpm|realUnitId|requestUnitId", which the getters here split back into
 * its parts. onMaxAdLoaded is the hook for every MAX load: for ads from this adapter's network it
 * asks TradPlusManager to refresh the cache of that format for the decoded request unit. The class
 * also maps MAX formats to the integer codes used by TradPlusAd and builds the common log line.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;
import java.util.Objects;

/**
 * tradplus-adapter 集成 TradPlus 扩展的配置类
 */
@SuppressWarnings("unused")
public final class TradPlusCfg {

    private TradPlusCfg() {
        // Throwing stops any instance from being created, even by reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * @return tpx基本的日志
     */
    static String baseLog(TradPlusAd tradPlusAd) {
        // Building the line calls getEcpm, which checks the mock price and parses the price string
        // each time.
        return "adObject=" + tradPlusAd.hashCode() +
                ", adFormat=" + tradPlusAd.getAdFormatLabel() +
                ", requestUnitId=" + tradPlusAd.getRequestUnitId() +
                ", realUnitId=" + tradPlusAd.getRealUnitId() +
                ", ecpm=" + tradPlusAd.getEcpm() +
                ", requestId=" + tradPlusAd.getRequestId() +
                ", maxRequestId=" + tradPlusAd.getLockMaxRequestId();
    }

    /**
     * 生成用作 creativeId 的数据，格式为：ecpm|tpx实际广告ID|本次使用的广告请求ID。
     * decode方法有需要可参考 {@link #getTradPlusAdEcpm(MaxAd)}
     *
     * @param ecpm              竞价得分
     * @param trueAdUnitId      tpx实际广告ID
     * @param requestAdUnitId   本次使用的广告ID
     */
    public static String getCreateCreativeId(double ecpm, String trueAdUnitId, String requestAdUnitId) {
        // Null unit ids become empty fields. For example, 1.5, "tpA" and "tpB" give "1.5|tpA|tpB".
        return ecpm + "|" + (trueAdUnitId == null ? "" : trueAdUnitId) + "|" + (requestAdUnitId == null ? "" : requestAdUnitId);
    }

    /**
     * 获取实际竞价得分
     */
    public static double getTradPlusAdEcpm(MaxAd maxAd) {
        // Field 0 holds the price. The try covers only the parse, so an unparsable first field
        // returns 0.
        String sEcpm = Arrays.asList(Objects.requireNonNull(maxAd.getCreativeId()).split("\\|")).get(0);
        try {
            return Double.parseDouble(sEcpm);
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取请求广告ID，供内部使用
     */
    private static String getTradPlusAdRequestUnitId(MaxAd maxAd) {
        return Arrays.asList(Objects.requireNonNull(maxAd.getCreativeId()).split("\\|")).get(2);
    }

    /**
     * 获取实际广告ID
     */
    public static String getTradPlusAdTrueUnitId(MaxAd maxAd) {
        return Arrays.asList(Objects.requireNonNull(maxAd.getCreativeId()).split("\\|")).get(1);
    }

    /**
     * 判定某个广告是否为TradPlus广告
     */
    public static boolean isTradPlusNetwork(MaxAd maxAd) {
        return TpAdxMediationAdapter.NETWORK_NAME.equals(maxAd.getNetworkName());
    }

    static void log(String log) {
        L.d("TpxLog => " + log);
    }

    /**
     * 无论广告是什么网络，只要填充成功时就回调此方法
     */
    public static void onMaxAdLoaded(MaxAd maxAd) {
        // Outside that case, nothing happens. The request unit is field 2 of the creative id.
        if (TradPlusManager.instance().isInitialized() && isTradPlusNetwork(maxAd)) {
            TradPlusManager.instance().refreshCache(
                    maxAd.getFormat(),
                    TradPlusCfg.getTradPlusAdRequestUnitId(maxAd)
            );
        }
    }

    /**
     * @return 广告格式转换
     */
    public static int transferFormat(MaxAdFormat maxAdFormat) {
        // The codes match TradPlusAd's getAdFormat. Any other MAX format, such as MREC or leader,
        // maps to -1.
        if (maxAdFormat == MaxAdFormat.BANNER) {
            return 0;
        } else if (maxAdFormat == MaxAdFormat.INTERSTITIAL) {
            return 1;
        } else if (maxAdFormat == MaxAdFormat.REWARDED) {
            return 2;
        } else {
            return -1;
        }
    }

}
