/*
 * Provides one shared debugger object that tracks the host activity and a message bridge, and
 * loads, shows and changes the mediation config. Work starts with init, which stores the activity
 * and bridge, registers a broadcast receiver for adb commands and may start pose monitoring.
 * Config reads, reloads and monitor-mode changes all go through sendOperationMessage to the
 * bridge. Results come back through callbacks, and refreshConfig caches the parsed config in
 * mConfig. Most methods need init to have run first, and the config-changing methods also need
 * refreshConfig to have filled mConfig.
 */
package com.unity3d.ads.plugins.debugger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.unity3d.ads.plugins.debugger.bridge.Callback;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.debugger.data.MediationConfigData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MediationDebugger {

    interface OnSaveConfigListener {
        void onSuccess();

        void onError();
    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object and
     * needs no locking.
     */
    private static final MediationDebugger sInstance = new MediationDebugger();

    private MediationDebugger() {
    }

    private Activity mCurActivity;
    /**
     * Null until the first refreshConfig callback parses a result; getConfig, saveAndReloadConfig
     * and the monitor-mode methods read it.
     */
    private MediationConfigData mConfig;

    public static final String TAG = "MDebugger";

    private IDebuggerMessageProtocol messageBridge;

    public static MediationDebugger getInstance() {
        return sInstance;
    }

    private volatile boolean isInit = false;

    private void registerBroadcastReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.unity3d.ads.mediation.debugger");
        // Only a sender holding DUMP (the adb shell) reaches it, not other installed apps.

        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Commands arrive as a string extra; an intent without "cmd" is logged and
                // ignored.
                final String cmd = intent.getStringExtra("cmd");
                Log.i(TAG, "cmd => " + cmd);
                if (cmd == null) return;
                switch (cmd) {
                    case "show_log":
                        showLog();
                        break;
                    case "show_max_debugger":
                        showMaxMediationDebugger();
                        break;
                    default:
                        // Any other command is forwarded to the bridge
                        if (null == messageBridge) {
                            Log.i(TAG, "showLog => messageBridge is null");
                            return;
                        }
                        messageBridge.SendMessage("um://cmd/" + cmd, null);
                        break;
                }
            }
        }, filter, "android.permission.DUMP", null, ContextCompat.RECEIVER_EXPORTED);
    }

    public void init(Activity activity, boolean isPoseMonitor, IDebuggerMessageProtocol bridge) {
        // Later calls do nothing, so the activity and bridge from the first call are kept even if
        // another bridge is passed.
        if (isInit) return;
        mCurActivity = activity;
        messageBridge = bridge;
        // The application context is used for registration so the receiver is not tied to the
        // activity's lifetime.
        registerBroadcastReceiver(activity.getApplicationContext());
        if (isPoseMonitor) {
            DevicePoseMonitor.Instance.init(mCurActivity);
        }

        isInit = true;
    }

    /**
     * 显示LOG
     */
    public void showLog() {
        // Reflection sets the static boolean showLog to true; if the class or field is absent the
        // exception is only logged and the bridge message is still sent.
        try {
            Class clazz = Class.forName("com.unity3d.ads.plugins.utils.L");
            Field logField = clazz.getDeclaredField("showLog");
            logField.setAccessible(true);
            logField.set(null, true);
        } catch (Exception e) {
            Log.i(TAG, "showLog=>" + e);
        }

        if (null == messageBridge) {
            Log.i(TAG, "showLog => messageBridge is null");
            return;
        }
        messageBridge.SendMessage(IDebuggerMessageProtocol.CMD_SHOW_LOG, null);
    }

    public void showMaxMediationDebugger() {
        try {
            // AppLovinSdk is looked up at runtime; if the class or either method is missing, or
            // mCurActivity is null, the exception is caught and logged and nothing is shown.
            Class clazz = Class.forName("com.applovin.sdk.AppLovinSdk");
            Method method = clazz.getDeclaredMethod("getInstance", new Class[]{Context.class});
            Object sdkInstance = method.invoke(null, this.mCurActivity);
            clazz.getDeclaredMethod("showMediationDebugger", new Class[0]).invoke(sdkInstance);
        } catch (Exception e) {
            Log.i(TAG, "showMaxMediationDebugger=>" + e);
        }
    }

    private OnMediationConfigRefreshListener mListener;

    interface OnMediationConfigRefreshListener {
        void onSuccess();
    }

    public MediationConfigData getConfig() {
        return mConfig;
    }

    /**
     * 读取聚合配置
     */
    public void refreshConfig() {
        // Once loaded, the config is never re-read and the listener is not called again, so
        // callers read getConfig first, as the activity does.
        if (mConfig != null) return;
        sendOperationMessage(IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG, json -> {
            Gson gson = new Gson();
            // Gson returns null for null input, so with no bridge the callback gets null, mConfig
            // stays null and the listener still fires, which lets the activity show its failure
            // message.
            mConfig = gson.fromJson(json, MediationConfigData.class);
            if (mListener != null) mListener.onSuccess();
        });
    }

    public void setListener(OnMediationConfigRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 启动Debugger Activity
     */
    public void startDebuggerActivity() {
        MediationDebuggerActivity.start(mCurActivity);
    }

    public void saveAndReloadConfig(String json, OnSaveConfigListener onSaveConfigListener) {
        // mConfig must already be loaded, since the target path comes from its ad_config; the
        // write runs asynchronously.
        CacheFileUtils.writeAllContentToFileByPathAsync(mConfig.getAd_config().getMonitor_file_path(), json, new CacheFileUtils.WriteFileCallback() {
            @Override
            public void onError() {
                Log.d(TAG, "saveConfig -> error");
                onSaveConfigListener.onError();
            }

            @Override
            public void onFinish(File file) {
                // Success is reported as soon as the file is written; the reload result is only
                // logged, not awaited.
                sendOperationMessage(IDebuggerMessageProtocol.CMD_RELOAD_MEDIATION_CONFIG, result -> Log.d(TAG, "reloadConfig -> complete"));
                onSaveConfigListener.onSuccess();
            }
        });
    }

    /**
     * With no bridge, the callback is still called at once with null, so callers always get
     * exactly one reply.
     */
    private void sendOperationMessage(String msg, Callback<String> callback) {
        if (null == messageBridge) {
            Log.i(TAG, "showLog => messageBridge is null");
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        messageBridge.SendMessage(msg, callback);
    }

    public void usePrefabMonitor() {
        // Mode values are 1 for prefab, 2 for normal and 0 for closed; the local copy is updated
        // right away, without waiting for the bridge to confirm.
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=1", null);
        mConfig.setAd_monitor_mode(1);
    }

    public void useNormalMonitor() {
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=2", null);
        mConfig.setAd_monitor_mode(2);
    }

    public void closeMonitor() {
        sendOperationMessage(IDebuggerMessageProtocol.CMD_CLOSE_AD_MONITOR, null);
        mConfig.setAd_monitor_mode(0);
    }
}
