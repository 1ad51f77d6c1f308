/*
 * Sets itself up as the application and records a static instance in every process. Only in the
 * app's main process does it start preferences, default analytics, the reporter and the ad plugin
 * core. It decides which process it is in by finding the process name through several fallback
 * lookups and comparing that name with the package name. Analytics setup pushes the identifiers,
 * flushes them, and only then sends the first-open event.
 */
package com.dorrinex.analysis.appusage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrinex.analytics.core.AnalyticsService;
import com.dorrinex.bi.FirebaseUtil;
import com.dorrinex.bi.MD5Util;
import com.framework.services.NetUtil;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.ads.plugins.core.AutoInitializer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class UnityAppContext extends Application {
    private static final String AmazonPrefix = "amazon.";

    /**
     * Set right after the framework onCreate runs, in every process, so getAppContext returns null
     * before that point.
     */
    private static UnityAppContext sContext;

    public UnityAppContext() {}

    /**
     * Pushes identifiers to AnalyticsService.Default. Each value is skipped when empty, and the
     * first-touch time is skipped when it is not positive, so a missing identifier never
     * overwrites the service with a blank.
     */
    private void setUpDefaultAnalytics() {
        AnalyticsService.Default.initialize(this);
        // set massive platform properties

        String userID = DeviceId.getDeviceId();
        if (!TextUtils.isEmpty(userID)) {
            AnalyticsService.Default.setUserId(userID);
        }

        String pseudoId = DeviceId.getUserPseudoId();
        if (!TextUtils.isEmpty(pseudoId)) {
            AnalyticsService.Default.setUserPseudoId(pseudoId);
        }

        String adid = DeviceId.getDeviceAdID();
        if (!TextUtils.isEmpty(adid)) {
            AnalyticsService.Default.setAdId(adid);
        }

        long firstTime = FirebaseUtil.getFirebaseUserFirstTouchTimestamp(this);
        if (firstTime > 0) {
            AnalyticsService.Default.setFirstTouchTimestamp(firstTime);
        }

        // set amazon private property
        String packageName = getPackageName();
        // Example: a package named "amazon.game" gets lib_md5_userid set to the MD5 of the Amazon
        // ad id. When that id is empty or hashing throws, it falls back to
        // DeviceId.INVALIDATE_AD_ID, so such packages always get the property.
        if (packageName != null && packageName.startsWith(AmazonPrefix)) {
            String amazonId = DeviceId.getAmazonAdId(this);
            String md5UserID = DeviceId.INVALIDATE_AD_ID;
            if (!TextUtils.isEmpty(amazonId)) {
                try {
                    md5UserID = MD5Util.MD5(amazonId);
                } catch (Exception e) {}
            }
            AnalyticsService.Default.setUserProperty("lib_md5_userid", md5UserID);
        }

        // the first time, it should send a event
        boolean firstTimeOpen = AppVersion.recordFirstOpen(this);

        // flush properties
        AnalyticsService.Default.flushBatchPropertiesTrack();

        // The flush has already run at this point, so a service that buffers properties until
        // flushBatchPropertiesTrack, as ThinkingDataService does, sends them before this event.
        if (firstTimeOpen) {
            Bundle bundle = new Bundle();
            bundle.putString("lib_net_status", NetUtil.getNetTypeName(this));
            bundle.putLong("lib_event_timestamp", System.currentTimeMillis()); // 实际打点的时间
            bundle.putString("lib_event_id", UUID.randomUUID().toString()); // 事件id
            AnalyticsService.Default.sendEvent("lib_app_first_open", bundle);
        }
    }

    public static UnityAppContext getAppContext() {
        return sContext;
    }

    /**
     * Last-resort lookup that scans the running processes for the entry whose pid matches this
     * one. It returns null when the service or the list is unavailable, or when no entry matches.
     */
    private static String getProcessNameByAM(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null && !processes.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the first line of this process's cmdline file. An IOException leaves the result null.
     */
    private static String getProcessNameByLinux() {
        //读取/proc/self/cmdline来获取进程名称
        String cmdline = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            cmdline = reader.readLine().trim();
        } catch (IOException e1) {
        }
        return cmdline;
    }

    /**
     * Invokes the hidden static ActivityThread.currentProcessName. Any Throwable, including a
     * missing method, yields null.
     */
    private static String getProcessNameByReflect() {
        String processName = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            processName = (String) method.invoke(null);
        } catch (Throwable e) {}
        return processName;
    }

    /**
     * From API 28 it uses Application.getProcessName directly. Below that it tries reflection,
     * then the proc file, then ActivityManager, and the first non-empty name wins; the
     * ActivityManager result may still be null.
     */
    private static String getProcessNameCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        String processName = getProcessNameByReflect();
        if (processName != null && !TextUtils.isEmpty(processName))
            return processName;
        processName = getProcessNameByLinux();
        if (processName != null && !TextUtils.isEmpty(processName))
            return processName;
        processName = getProcessNameByAM(context);
        return processName;
    }

    /**
     * Defaults to true, so an unknown name or a thrown exception still counts as the main process.
     * For package "com.a", a process named "com.a:remote" gives false and one named "com.a" gives
     * true.
     */
    private boolean isMainProcess() {
        boolean main = true;
        try {
            String processName = getProcessNameCompat(this);
            if (!TextUtils.isEmpty(processName)) {
                main = TextUtils.equals(processName, getPackageName());
            }
        } catch (Exception e) { }
        return main;
    }

    /**
     * Runs the startup work in order: the framework onCreate, then the static instance, then the
     * initialization that happens only in the main process.
     */
    public static void safedk_UnityAppContext_onCreate_0d27740d5010a58c394e4a40390b6d9d(UnityAppContext app) {
        app.super$onCreate();
        sContext = app;
        // Secondary processes skip everything below, so they get no preferences, analytics,
        // reporter or ad setup.
        if (app.isMainProcess()) {
            // Steps run in this order: preferences, analytics defaults, then the reporter and its
            // time-change observer, then the ad plugin core.
            PreferenceDataStore.init(app);
            app.setUpDefaultAnalytics();
            Reporter.init(app);
            Reporter.startObserveTimeChanged(app);
            AutoInitializer.init(app);
        }
    }

    /**
     * Logs, calls DexBridge before startup, then hands all startup work to the static method
     * above.
     */
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dorrinex/analysis/appusage/UnityAppContext;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_UnityAppContext_onCreate_0d27740d5010a58c394e4a40390b6d9d(this);
    }

    @Override
    public void onTerminate() {
        // Stops the time-change observer that onCreate started, before the framework teardown
        // runs.
        Reporter.stopObserveTimeChanged(this);
        super.onTerminate();
    }

    /**
     * Lets the static startup method run Application.onCreate on this instance, since a static
     * method cannot call super itself.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
