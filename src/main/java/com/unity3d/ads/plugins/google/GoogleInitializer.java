/*
 * Plugs AdMob in as a mediation platform. It reports the platform identity and builds the client
 * for each numeric ad type. On initialize it registers an adaptive-size provider, starts the
 * Mobile Ads SDK and records the SDK and plugin versions. The callback is told true whether SDK
 * startup completes or throws. The provider keeps the activity captured at initialize time and
 * uses it whenever a size is later requested.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

class GoogleInitializer extends Initializer {
    @Override
    public Platform Platform() {
        return GoogleCfg.sPlatform;
    }

    @Override
    protected IAdClient createClientImpl(int clientType, IUnityCallback callback) {
        // 0 = banner, 1 = interstitial, 2 = reward
        switch (clientType) {
            case 0:
                // Each cast assumes the caller passes the callback type that matches clientType; a
                // mismatch throws ClassCastException.
                return new GoogleBannerClient((UnityBannerCallback2) callback);
            case 1:
                return new GoogleInterstitialClient((UnityInterstitialCallback2) callback);
            case 2:
                return new GoogleRewardClient((UnityRewardCallback2) callback);
            default:
                // An unknown type yields null, so callers must handle a missing client.
                return null;
        }
    }

    @Override
    protected void initialize(Activity activity, String appId, InitializedCallback callback) {

        // Lets other modules get the adaptive banner size in the plugin's own AdSize without
        // touching AdMob types. The size is computed fresh on each Provide call.
        PluginManager.registerProvider(IAdaptiveSizeProvider.class, new IAdaptiveSizeProvider() {
            @Override
            public AdSize Provide() {
                com.google.android.gms.ads.AdSize admobAdSize = GoogleCfg.getAdaptiveAdSize(activity.getApplicationContext());

                return new AdSize(admobAdSize.getWidth(), admobAdSize.getHeight());
            }
        });

        try {
            MobileAds.initialize(PluginManager.getAppContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    callback.OnInitialized(true);
                }
            });
        } catch (Exception e) {
            // An exception while starting the SDK is still reported as initialized, so the
            // callback gets true on both paths.
            callback.OnInitialized(true);
        }

        //Save ad version
        String pluginModuleVersion = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_GOOGLE_VERSION");
        // This runs straight after initialization is requested and does not wait for completion.
        VersionsCollector.saveVersionFromSdk(Platform().platformName, MobileAds.getVersion().toString(), pluginModuleVersion);
    }
}
