/*
 * Sets up the AppLovin MAX SDK for the plugin and builds the per-format ad clients. initialize
 * takes an app key and applies SDK settings, privacy flags and ad unit ids taken from
 * PluginManager state, then starts the SDK. When the SDK completes, success goes to the
 * InitializedCallback, and SDK and adapter versions are recorded through VersionsCollector.
 * createClientImpl maps a numeric ad type to the matching client, which wraps the caller's Unity
 * callback.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.unity3d.ads.plugins.AndroidDeviceMirror;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MaxInitializer extends Initializer {
    @Override
    public Platform Platform() {
        return ApplovinCfg.sPlatform;
    }

    @Override
    protected IAdClient createClientImpl(int type, IUnityCallback iUnityCallback) {
        // Type code 0 builds a banner client, 1 an interstitial client and 2 a rewarded client,
        // and any other code yields null. The callback must be the matching callback subtype, or
        // the cast throws ClassCastException.
        switch (type) {
            case 0:
                return new MaxBannerClient((UnityBannerCallback2) iUnityCallback);
            case 1:
                return new MaxInterstitialClient((UnityInterstitialCallback2) iUnityCallback);
            case 2:
                return new MaxRewardClient((UnityRewardCallback2) iUnityCallback);
        }
        return null;
    }

    @Override
    protected void initialize(Activity activity, String appKey, InitializedCallback callback) {
        // A null or empty key fails at once with OnInitialized(false), before any SDK object or
        // setting is touched.
        if (TextUtils.isEmpty(appKey)) {
            L.i("Applovin初始化失败：appKey不能为空");
            callback.OnInitialized(false);
            return;
        }
        AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(appKey, activity)
                .setMediationProvider("max");
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        appLovinSdk.getSettings().setVerboseLogging(PluginManager.isDebugMode());
        // In test mode the device's advertising ID is registered as a test device, and the block
        // below is skipped, so no ad unit ids or b2b exclusions are passed to the SDK.
        if (PluginManager.isTestMode()) {
            List<String> testIds = new ArrayList<>();
            testIds.add(AndroidDeviceMirror.getAdID());
            builder.setTestDeviceAdvertisingIds(testIds);
        }
        appLovinSdk.getSettings().setUserIdentifier(AndroidDeviceMirror.getDeviceID());
        if (!PluginManager.isTestMode()) {
            Map<Integer, List<String>> adUnitIdMap = PluginManager.parseAllPlacementIds(Platform());
            builder.setAdUnitIds(PluginManager.getPlacementIdsByAdStyle(adUnitIdMap));
            //对广告样式1和2的广告单元禁用b2b
            List<String> disableB2bAdUnitIds = PluginManager.getPlacementIdsByAdStyle(adUnitIdMap, 1, 2);
            // The unit ids are joined with commas, so units A and B become the value "A,B".
            appLovinSdk.getSettings().setExtraParameter("disable_b2b_ad_unit_ids", String.join(",", disableB2bAdUnitIds));
        }
        // Auto-retry is turned off only for the interstitial and rewarded formats, by listing
        // their labels comma-separated; banners are not listed.
        appLovinSdk.getSettings().setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel());

        //设置用户是否同意向第三方广告平台开放广告相关信息
        AppLovinPrivacySettings.setDoNotSell(PluginManager.isDoNotSell());
        L.i("AppLovinPrivacySettings setDoNotSell(" + PluginManager.isDoNotSell() + ")");
        // Consent has three states: null leaves the SDK's consent setting untouched, while true or
        // false is passed through.
        Boolean hasUserConsent = PluginManager.hasUserConsent();
        if (hasUserConsent == null) {
            L.i("AppLovinPrivacySettings setHasUserConsent not set");
        } else {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent);
            L.i("AppLovinPrivacySettings setHasUserConsent(" + hasUserConsent + ")");
        }

        // Success is reported whenever the completion fires, without inspecting the configuration,
        // and versions are recorded only after the callback returns.
        appLovinSdk.initialize(builder.build(), configuration -> {
            callback.OnInitialized(true);
            saveVersions(activity);
        });
    }

    /**
     * Records the MAX SDK version under this platform's name, together with the plugin module
     * version read under LIB_AD_APPLOVIN_VERSION, and then the versions of each mediated network.
     */
    private void saveVersions(Context context) {
        String adapterVersion = VersionsCollector.getPluginModuleVersion(context, "LIB_AD_APPLOVIN_VERSION");
        VersionsCollector.saveVersionFromSdk(Platform().platformName, AppLovinSdk.VERSION, adapterVersion);
        saveAdapterVersions(context);
    }

    /**
     * Reads the mediated networks from the SDK instance and saves each network's SDK and adapter
     * versions under its name; an empty list saves nothing.
     */
    private void saveAdapterVersions(Context context) {
        List<MaxMediatedNetworkInfo> mediatedInfos = AppLovinSdk.getInstance(context).getAvailableMediatedNetworks();
        for (MaxMediatedNetworkInfo networkInfo : mediatedInfos) {
            VersionsCollector.saveVersionFromAdapter(networkInfo.getName(),
                    networkInfo.getSdkVersion(), networkInfo.getAdapterVersion());
        }
    }
}
