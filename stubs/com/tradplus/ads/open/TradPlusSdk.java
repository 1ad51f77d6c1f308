// Stand-in for the TradPlus ad SDK's entry (an ad service, not rebuilt here): initSdk with an app
// id initializes it and, on the main thread, tells the init listener set at the time of the call;
// an empty app id leaves it uninitialized and tells nobody. Settings are logged, tag TradPlus.
package com.tradplus.ads.open;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.TradPlusNetwork;

import java.util.Map;

public final class TradPlusSdk {
    private static final String TAG = "TradPlus";
    private static TradPlusInitListener initListener;
    private static volatile boolean init;

    private TradPlusSdk() {
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        Log.i(TAG, "initSdk " + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        TradPlusInitListener listener = initListener;
        TradPlusNetwork.post(() -> {
            init = true;
            if (listener != null) {
                listener.onInitSuccess();
            }
        });
    }

    public static boolean getIsInit() {
        return init;
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public static void setAutoExpiration(boolean autoExpiration) {
        Log.i(TAG, "setAutoExpiration " + autoExpiration);
    }

    public static void setSettingDataParam(Map<String, Object> settings) {
        Log.i(TAG, "setSettingDataParam " + settings.keySet());
    }
}
