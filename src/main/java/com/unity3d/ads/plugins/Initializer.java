package com.unity3d.ads.plugins;

import android.app.Activity;

import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One ad platform. The game's C# side creates a subclass by its class name, calls Initialize once,
 * then CreateClient for each ad it needs.
 */
public abstract class Initializer {

    public abstract Platform Platform();

    /**
     * type: 0 banner, 1 interstitial, 2 rewarded. Null when the platform has no client of that
     * type.
     */
    protected abstract IAdClient createClientImpl(int type, IUnityCallback callback);

    /**
     * Runs on the UI thread with the host's current activity; reports through the callback.
     */
    protected abstract void initialize(Activity activity, String appKey, InitializedCallback callback);

    /**
     * Initializes the platform on the UI thread. The callback gets one result, the first that the
     * platform reports, on Unity's main thread; false at once without a live host activity.
     */
    public void Initialize(String appKey, InitializedCallback callback) {
        AtomicBoolean reported = new AtomicBoolean();
        InitializedCallback once = success -> {
            if (reported.compareAndSet(false, true)) {
                L.i("Initializer " + Platform().platformName + " initialized: " + success);
                UnityMainHandler.runOnUnityMainThread(() -> callback.OnInitialized(success));
            }
        };
        Activity activity = PluginManager.getCurrentActivity();
        if (Utils.invalidActivity(activity)) {
            once.OnInitialized(false);
            return;
        }
        Handler.runOnUiThread(() -> initialize(activity, appKey, once));
    }

    /**
     * A client of the given type (0 banner, 1 interstitial, 2 rewarded) that reports to callback,
     * the C# side's UnityBannerCallback2, UnityInterstitialCallback2 or UnityRewardCallback2; null
     * when the platform has none.
     */
    public IAdClient CreateClient(int type, IUnityCallback callback) {
        return createClientImpl(type, callback);
    }
}
