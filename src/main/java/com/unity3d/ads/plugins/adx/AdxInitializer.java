/*
 * Sets up the exchange SDK and builds the ad client for a requested type. initialize turns on
 * logging and test data from the plugin manager flags and points the SDK at its endpoints. It then
 * initializes the SDK with the EEA and personalization consent state, reports success and records
 * version info.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;

import com.sdk.api.AdSdk;
import com.sdk.api.Const;
import com.sdk.imp.internal.loader.MarketConfig;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.privacy.AdPrivacyChecker;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

/**
    adx initializer

 */
class AdxInitializer extends Initializer {

    @Override
    public Platform Platform(){
        return AdxCfg.sPlatform;
    }

    @Override
    protected IAdClient createClientImpl(int type, IUnityCallback callback) {
        // 0: banner, 1: interstitial, 2: reward
        switch (type){
            // Each cast needs the callback to be the matching subtype, otherwise a
            // ClassCastException is thrown.
            case 0: return new AdxBannerClient((UnityBannerCallback2)callback);
            case 1: return new AdxInterstitialClient((UnityInterstitialCallback2)callback);
            case 2: return new AdxRewardClient((UnityRewardCallback2)callback);
            // Any other type yields null, which the caller has to handle.
            default: return null;
        }
    }

    @Override
    protected void initialize(Activity activity, String appKey, InitializedCallback callback) {

        if (PluginManager.isDebugMode()) {
            AdSdk.enableLog();
        }

        AdSdk.setTestDataEnable(PluginManager.isTestMode());

        // 以下为渠道方对接内容
        MarketConfig.WORLD_REQUEST_HOST = "adx.sample-exchange.example";
        // The endpoint fields are static SDK settings and are assigned before AdSdk.init runs.
        MarketConfig.REQUEST_PATH = "/sdk.aspx";
        Const.BASE_URL = "https://adx.sample-exchange.example";

        boolean isEEA = AdPrivacyChecker.isEEAUser(activity);
        boolean isPersonalizeConsent = AdSdk.isPersonalizationEnabled(activity, true);

        AdSdk.init(activity, "sample-exchange", isEEA, isPersonalizeConsent);

        // Success is reported as soon as init returns, without waiting for any SDK result.
        callback.OnInitialized(true);

        // 上报adx版本号
        String pluginAdxVersionName = VersionsCollector.getPluginModuleVersion(activity,"LIB_AD_ADX_VERSION");
        // The SDK version is hard-coded and paired with the plugin module version read under that
        // key.
        VersionsCollector.saveVersionFromSdk(Platform().platformName,"1.0.20",pluginAdxVersionName);

    }

}
