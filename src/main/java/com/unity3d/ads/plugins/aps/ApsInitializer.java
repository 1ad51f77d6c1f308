/*
 * Sets up the Amazon ad SDK for one app id and reports the outcome through the
 * InitializedCallback. Registration through AdRegistration.getInstance comes first; only after it
 * succeeds are logging, test mode, the MRAID versions and the custom MRAID policy configured. No
 * ad clients are built here, since createClientImpl returns null. After initialization, the SDK
 * and plugin module versions are recorded through VersionsCollector.
 */
package com.unity3d.ads.plugins.aps;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.utils.L;

/**
 * Amazon 初始化签名
 */
class ApsInitializer extends Initializer {


    @Override
    public Platform Platform() {
        return ApsCfg.sPlatform;
    }

    @Override
    protected IAdClient createClientImpl(int adType, IUnityCallback callback) {
        return null;
    }


    @Override
    protected void initialize(Activity activity, String appId, InitializedCallback callback) {
        // A null or empty app id skips all SDK setup and reports failure at once.
        if (!TextUtils.isEmpty(appId)) {
            /*
             * Enable verbose SDK logging in debug mode.
             */
            AdRegistration.enableLogging(PluginManager.isDebugMode());
            // Any exception from registration reports failure and returns before the version
            // recording below.
            try {
                AdRegistration.getInstance(appId, activity);
            } catch (Exception e) {
                L.i("ApsInitializer 初始化失败，e：" + e);
                callback.OnInitialized(false);
                return;
            }
            /*
             * Use this method to enable testing mode.
             */
            AdRegistration.enableTesting(PluginManager.isTestMode());
            /*
             * Declare MRAID 1.0, 2.0 & 3.0 support.
             */
            AdRegistration.setMRAIDSupportedVersions(new String[]
                    {"1.0", "2.0", "3.0"});


            /*
             * Declare the custom MRAID policy.
             */
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            callback.OnInitialized(true);
        } else {
            callback.OnInitialized(false);
        }
        // Reached after a successful setup and after an empty app id, but not after a registration
        // exception.
        String pluginAdVersion = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_APS_VERSION");
        VersionsCollector.saveVersionFromSdk(Platform().platformName, AdRegistration.getVersion(), pluginAdVersion);
    }


}
