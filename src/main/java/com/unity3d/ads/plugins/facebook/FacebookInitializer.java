/*
 * Plugs the Audience Network platform into the plugin framework by building the banner,
 * interstitial or rewarded client for a requested type and by running one-time setup. initialize
 * sets the data processing options from the do-not-sell flag before FacebookCfg.config. It reports
 * success right after that call returns and then records the bundled SDK version together with the
 * plugin module version.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;

import com.facebook.ads.AdSettings;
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

class FacebookInitializer extends Initializer {

    /**
     * Fixed SDK version string, recorded with the plugin module version during initialization.
     */
    private static String AUDIENCE_NETWORK_SDK_VERSION = "6.20.0";

    @Override
    public Platform Platform() {
        return FacebookCfg.sPlatform;
    }

    /**
     * An unknown type returns null. Each cast expects the callback that matches the type; a
     * mismatch throws ClassCastException.
     */
    @Override
    protected IAdClient createClientImpl(int type, IUnityCallback callback) {
        // 0 = banner, 1 = interstitial, 2 = rewarded
        switch (type) {
            case 0:
                return new FacebookBannerClient((UnityBannerCallback2) callback);

            case 1:
                return new FacebookInterstitialClient((UnityInterstitialCallback2) callback);

            case 2:
                return new FacebookRewardClient((UnityRewardCallback2) callback);
        }
        return null;
    }

    @Override
    protected void initialize(Activity activity, String partnerId, InitializedCallback callback) {
        // Data processing options are set before config, so they are already in place when config
        // initializes the SDK.
        if (PluginManager.isDoNotSell()) {
            AdSettings.setDataProcessingOptions(new String[] { "LDU" }, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[] {});
        }

        FacebookCfg.getDefault().config(PluginManager.getAppContext(), partnerId);

        // Success is reported as soon as config returns; the token fetch that config starts is not
        // awaited.
        callback.OnInitialized(true);

        String pluginModuleVersion = VersionsCollector.getPluginModuleVersion(activity,
                "LIB_AD_FACEBOOK_VERSION");
        VersionsCollector.saveVersionFromSdk(Platform().platformName, AUDIENCE_NETWORK_SDK_VERSION,
                pluginModuleVersion);
    }
}
