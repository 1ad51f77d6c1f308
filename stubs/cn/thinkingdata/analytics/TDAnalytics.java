// Stand-in for ThinkingData analytics: logs (tag "TDAnalytics") each call it is given, once
// initialized with a configuration.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

public class TDAnalytics {
    private static final String TAG = "TDAnalytics";
    private static TDConfig sConfig;

    public static void init(TDConfig config) {
        sConfig = config;
        Log.i(TAG, "init " + config.appId + " " + config.serverUrl + " " + config.mode);
    }

    private static void log(String what) {
        if (sConfig != null) {
            Log.i(TAG, what);
        }
    }

    /**
     * Only logs the event, and only after init, whereas the real SDK records it for upload.
     */
    public static void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public static void login(String accountId) {
        log("login " + accountId);
    }

    public static void setDistinctId(String distinctId) {
        log("distinctId " + distinctId);
    }

    public static void userSet(JSONObject properties) {
        log("userSet " + properties);
    }

    public static void setSuperProperties(JSONObject properties) {
        log("superProperties " + properties);
    }
}
