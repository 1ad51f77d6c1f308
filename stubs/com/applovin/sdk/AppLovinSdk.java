// Stand-in for the AppLovin MAX SDK's entry (an ad service, not rebuilt here): one instance per
// process that keeps its settings and the configuration it was initialized with, and answers the
// initialization on the main thread. No adapters of other networks are present.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxMediatedNetworkInfo;

import java.util.Collections;
import java.util.List;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0-stand-in";
    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration configuration;

    /** Told when {@link #initialize} is done, with the configuration the SDK runs with. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkInitializationConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The configuration of the first initialize call; null before it. */
    public AppLovinSdkInitializationConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        if (this.configuration == null) {
            this.configuration = configuration;
            Log.i("AppLovinSdk", "initialize " + configuration + " " + settings);
        }
        AppLovinSdkInitializationConfiguration used = this.configuration;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(used));
    }

    public List<MaxMediatedNetworkInfo> getAvailableMediatedNetworks() {
        return Collections.emptyList();
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }
}
