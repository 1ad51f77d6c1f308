/*
 * Stores and reads app-private key-value settings through one SharedPreferences file named by
 * PREFERENCE_NAME, held by a single instance created when the class loads. That instance reads the
 * app context from AutoInitializer in its constructor, so the context must be ready before this
 * class is first used. Every static method forwards to that one file; each write opens its own
 * editor and calls apply(), so the in-memory value changes at once and the disk write happens in
 * the background.
 */
package com.unity3d.ads.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.ads.plugins.core.AutoInitializer;

import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class PrefsManager {

    private static final String PREFERENCE_NAME = "plugin_preference";

    /**
     * Created eagerly during class loading, which is why the app context must already exist then.
     */
    private final static PrefsManager sInstance = new PrefsManager();

    private final SharedPreferences mSharedPreferencesImpl;

    private PrefsManager() {
        mSharedPreferencesImpl = AutoInitializer.getAppContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void clear() {
        // Removes every key in this preference file only, not in other preference files of the
        // app.
        sInstance.getSharedPreferences().edit().clear().apply();
    }

    public static boolean contains(String key) {
        return sInstance.getSharedPreferences().contains(key);
    }

    @SuppressWarnings("unused")
    public static Map<String, ?> getAll() {
        return sInstance.getSharedPreferences().getAll();
    }

    /**
     * As with SharedPreferences, reading a key stored under a different type throws
     * ClassCastException rather than returning the default.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return sInstance.getSharedPreferences().getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sInstance.getSharedPreferences().getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sInstance.getSharedPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sInstance.getSharedPreferences().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sInstance.getSharedPreferences().getString(key, defValue);
    }

    /**
     * SharedPreferences forbids changing the returned set; copy it first, then pass the copy to
     * putStringSet.
     */
    public static Set<String> getStringSet(String key, Set<String> defValues) {
        return sInstance.getSharedPreferences().getStringSet(key, defValues);
    }

    public static void putBoolean(String key, boolean value) {
        sInstance.getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        sInstance.getSharedPreferences().edit().putFloat(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sInstance.getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sInstance.getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        sInstance.getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void putStringSet(String key, Set<String> values) {
        sInstance.getSharedPreferences().edit().putStringSet(key, values).apply();
    }

    public static void remove(String key) {
        sInstance.getSharedPreferences().edit().remove(key).apply();
    }

    SharedPreferences getSharedPreferences() {
        // Always returns the singleton's field, whatever instance this is called on.
        return sInstance.mSharedPreferencesImpl;
    }
}
