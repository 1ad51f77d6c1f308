package com.unity3d.ads.plugins.max.adx;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.ads.plugins.max.ApplovinCfg;
import com.unity3d.ads.plugins.max.MaxBannerClient;
import com.unity3d.ads.plugins.max.adx.tradplus.TradPlusCfg;

import java.util.UUID;

/**
 * max-tradplus-bridge，为 AppLovin Max 提供集成 TradPlus 扩展的能力。
 * 本类提供集成接口。
 */
@SuppressWarnings("unused")
public class AdxBridge {

    /**
     * 生成唯一ID
     */
    private String newMaxRequestId() {
        // Each call yields a new random UUID, so every load writes an id different from the one
        // before it.
        return UUID.randomUUID().toString();
    }

    /**
     * 首次加载横幅广告时刷新 Max 请求ID。
     */
    public void onLoadMaxBannerAdAtFirstTime(MaxAdView view) {
        refreshMaxRequestId(view);
    }

    /**
     * 加载插屏广告前写入新的 Max 请求ID。
     *
     * @param ad 插屏广告
     */
    public void onLoadMaxInterstitialAd(MaxInterstitialAd ad) {
        ad.setLocalExtraParameter(ApplovinCfg.KEY_MAX_REQUEST_ID, newMaxRequestId());
    }

    /**
     * 加载激励广告前写入新的 Max 请求ID。
     *
     * @param ad 激励广告
     */
    public void onLoadMaxRewardAd(MaxRewardedAd ad) {
        ad.setLocalExtraParameter(ApplovinCfg.KEY_MAX_REQUEST_ID, newMaxRequestId());
    }

    /**
     * 无论广告来源网络，广告加载完成后回调，为TradPlus扩展所需
     */
    public void onMaxAdLoaded(MaxAd ad) {
        MaxAdFormat format = ad.getFormat();
        // Only banner-type views get a new id here, since interstitial and rewarded ads get theirs
        // in their own load hooks. When no banner view is registered for the unit id, only the
        // TradPlus step runs.
        if (format == MaxAdFormat.BANNER || format == MaxAdFormat.MREC || format == MaxAdFormat.LEADER) {
            MaxAdView bannerView = MaxBannerClient.getBannerView(ad.getAdUnitId());
            if (bannerView != null) {
                refreshMaxRequestId(bannerView);
            }
        }
        // Runs for every format and every network. The TradPlus filtering happens inside this
        // call.
        TradPlusCfg.onMaxAdLoaded(ad);
    }

    /**
     * The creative id MAX gets for a cached Adx ad: "ecpm|loadedUnitId|requestUnitId", the form
     * that ApplovinCfg and TradPlusCfg decode.
     */
    public static String generateCreateCreativeId(AdxBaseAd<?> ad) {
        return TradPlusCfg.getCreateCreativeId(ad.getEcpm(), ad.getLoadedUnitId(), ad.requestUnitId);
    }

    /**
     * 为横幅广告写入新的 Max 请求ID。
     *
     * @param view AppLovin Max 横幅广告 View
     */
    public void refreshMaxRequestId(MaxAdView view) {
        view.setLocalExtraParameter(ApplovinCfg.KEY_MAX_REQUEST_ID, newMaxRequestId());
    }
}
