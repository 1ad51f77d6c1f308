/*
 * Holds process-wide references for the plugin (the Application, its context and the most recent
 * Activity) and does one-time startup wiring. init adds a process lifecycle observer that forwards
 * app resume and pause to Unity through PluginManager, stores the application, and tracks
 * activities through lifecycle callbacks. It then stores the device ID, the first-open time and
 * the core SDK version. getActivity prefers UnityPlayer.currentActivity and falls back to the
 * tracked activity, and getAppContext can fill the context from that activity when init has not
 * run.
 */
package com.unity3d.ads.plugins.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.APrefs;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class AutoInitializer {

    /**
     * Set at the start of init, so a repeated call returns at once; if a later step in init
     * throws, the flag stays set and later calls do not retry.
     */
    private static boolean isInit;
    /**
     * Weak, so a destroyed activity can still be garbage-collected; get() then returns null and
     * getActivity yields null.
     */
    private static WeakReference<Activity> sActivityWeakReference;
    private static Context sApplicationContext;
    private static Application sApplication;

    private AutoInitializer() {
        // Throwing here blocks instantiation even through reflection; every member is static.
        throw new UnsupportedOperationException();
    }

    public static Activity getActivity() {
        Activity act = null;
        try {
            // Any Throwable from reading the Unity field, including a linkage error, is swallowed
            // so the tracked activity is used instead.
            act = UnityPlayer.currentActivity;
        } catch (Throwable ignored) {
        }
        if (null != act) return act;
        return null != sActivityWeakReference ? sActivityWeakReference.get() : null;
    }

    public static Context getAppContext() {
        // Fallback for when init has not run: the activity's application context is cached. It
        // stays null while no activity is known, so callers must handle null.
        if (sApplicationContext == null) {
            Activity activity = getActivity();
            if (activity != null) {
                sApplicationContext = activity.getApplicationContext();
            }
        }
        return sApplicationContext;
    }

    public static Application getApplication() {
        // Null until init has run.
        return sApplication;
    }


    public static synchronized void init(Context context) {
        if (isInit) {
            return;
        }

        isInit = true;
        // onResume stores the current epoch milliseconds as the resumed-time extra parameter
        // before sending the resume message, so the parameter is already set when Unity is
        // notified.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                PluginManager.setExtraParameter(PluginManager.EXTRA_PARAMETER_GROUP_ID_CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_APP_RESUMED_TIME, String.valueOf(System.currentTimeMillis()));
                PluginManager.sendMessageToUnitySafely(PluginManager.CMD_SEND_APP_RESUMED, null);
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                PluginManager.sendMessageToUnitySafely(PluginManager.CMD_SEND_APP_PAUSED, null);
            }
        });
        sApplicationContext = context.getApplicationContext();
        // The cast requires the application context to be the Application instance; any other
        // context type throws ClassCastException here, after isInit is already set.
        sApplication = (Application) sApplicationContext;

        //Activity切换监听<记录sActivityWeakReference>
        sApplication.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                // Created, started and resumed all overwrite the reference, so it points at
                // whichever activity most recently passed through one of these events.
                sActivityWeakReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                sActivityWeakReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                sActivityWeakReference = new WeakReference<>(activity);
            }
        });
        //保存设备ID
        DeviceId.init(sApplicationContext);

        //保存第一次打开App的时间
        APrefs.saveFirstOpenTime();

        //记录SDK version
        VersionsCollector.saveVersionFromSdk("Core", null,
                VersionsCollector.getPluginModuleVersion(context, "LIB_AD_CORE_VERSION"));
    }
}
