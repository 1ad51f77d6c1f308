/*
 * Keeps the install referrer string in a private SharedPreferences file, reaching a Context
 * through the Unity player's current activity. Every helper goes through getSp, which yields null
 * until a context is known, so reads fall back to their default, hadValue answers false and writes
 * are dropped.
 */
package com.game.util.firebase.referrer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

public class ContextUtil
{
    private static final String DB_NAME = "db_referrer_config";
    private static final String KEY_REFERRER = "firebase_referrer";

    private static Context sApplicationContext;

    public static Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * The first call that finds an activity caches its application context; before that, each call
     * returns null.
     */
    public static Context getContext()
    {
        if (sApplicationContext != null) {
            return sApplicationContext;
        }

        if (UnityPlayer.currentActivity != null) {
            sApplicationContext = UnityPlayer.currentActivity.getApplicationContext();
        }

        return sApplicationContext;
    }

    public static String getReferrer() {
        return getValue(KEY_REFERRER, "");
    }

    private static SharedPreferences getSp() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }

    private static String getValue(String key, String def) {
        SharedPreferences spPreferences = getSp();
        if (spPreferences == null) {
            return def;
        }

        return spPreferences.getString(key, def);
    }

    public static boolean hadValue(String key) {
        SharedPreferences spPreferences = getSp();
        if (spPreferences == null) {
            return false;
        }
        return spPreferences.contains(key);
    }

    /**
     * True once any value is stored under the referrer key, an empty string included; Manager
     * checks it to skip the lookup.
     */
    public static boolean isSendReferrer() {
        return hadValue(KEY_REFERRER);
    }

    public static void setReferrer(String referrer) {
        setValue(KEY_REFERRER, referrer);
    }

    private static void setValue(String key, String value) {
        SharedPreferences spPreferences = getSp();
        if (spPreferences == null) {
            return;
        }
        // apply() writes to disk asynchronously, but getReferrer sees the new value at once.
        spPreferences.edit().putString(key, value).apply();
    }
}
