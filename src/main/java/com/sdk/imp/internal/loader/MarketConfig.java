package com.sdk.imp.internal.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sdk.api.AdSdk;

import org.json.JSONObject;

/**
 * The SDK's settings: where ad requests go, the user's consent, what the exchange configured
 * (report url, impression rules) and the shown counters; kept in the SDK's preferences.
 */
public class MarketConfig {
    /**
     * Host (an optional scheme in front, https by default) and path of the ad requests.
     */
    public static String WORLD_REQUEST_HOST = "";
    public static String REQUEST_PATH = "";
    /**
     * A system property that, when set, takes the place of the scheme and host of every ad
     * request, e.g. http://127.0.0.1:8080 for an ad server on this machine.
     */
    public static final String SERVER_SETTING = "com.sdk.server";
    private static final long DEFAULT_EXPIRED_SECONDS = 3600;

    private static String sAppKey = "";
    private static boolean sEEA;

    private static SharedPreferences prefs() {
        Context context = AdSdk.getContext();
        return context == null ? null : context.getSharedPreferences("sdk_market_config", Context.MODE_PRIVATE);
    }

    private static long read(String key, long defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    private static void write(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    static String requestUrl() {
        String server = System.getProperty(SERVER_SETTING);
        String host = TextUtils.isEmpty(server) ? WORLD_REQUEST_HOST : server;
        return (host.contains("://") ? host : "https://" + host) + REQUEST_PATH;
    }

    public static void setUser(String appKey, boolean isEEA, boolean personalizationEnabled) {
        sAppKey = appKey == null ? "" : appKey;
        sEEA = isEEA;
        write("personalization", personalizationEnabled ? 1 : 0);
    }

    static String getAppKey() {
        return sAppKey;
    }

    static boolean isEEA() {
        return sEEA;
    }

    public static boolean isPersonalizationEnabled(boolean defaultValue) {
        return read("personalization", defaultValue ? 1 : 0) == 1;
    }

    /**
     * Takes the exchange's settings from an answer: rp (report url), imp_delay (ms between
     * impression checks), imp_height (percent of an ad that must be on screen).
     */
    static void saveConfig(JSONObject config) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (config.has("rp")) {
            editor.putString("rp", config.optString("rp"));
        }
        if (config.has("imp_delay")) {
            editor.putLong("imp_delay", config.optLong("imp_delay"));
        }
        if (config.has("imp_height")) {
            editor.putLong("imp_height", config.optLong("imp_height"));
        }
        editor.apply();
    }

    public static String getKeyRp() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString("rp", "");
    }

    public static boolean canReport(String posid) {
        return !TextUtils.isEmpty(getKeyRp());
    }

    public static int getImpressionDelayMillis(int defaultValue) {
        return (int) read("imp_delay", defaultValue);
    }

    public static int getImpressionHeight(int defaultValue) {
        return (int) read("imp_height", defaultValue);
    }

    public static void updateDefaultExpiredTimeSeconds(String posid, long seconds) {
        write("expire_" + posid, seconds);
    }

    static long getDefaultExpiredTimeSeconds(String posid) {
        return read("expire_" + posid, DEFAULT_EXPIRED_SECONDS);
    }

    /**
     * Shown counters, one per app id and end of the counting window.
     */
    public static void increaseShownNumber(int appId, long eday) {
        write("shown_" + appId + "_" + eday, getShownNumber(appId, eday) + 1);
    }

    public static int getShownNumber(int appId, long eday) {
        return (int) read("shown_" + appId + "_" + eday, 0);
    }

    public static void resetShownNumber(int appId, long eday) {
        write("shown_" + appId + "_" + eday, 0);
    }

    public static void putLong(String key, long value) {
        write(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return read(key, defaultValue);
    }
}
