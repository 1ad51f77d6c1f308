/*
 * Wraps one private preferences file that stores the last installed version code and the last time
 * the alive event was sent, read and written through static helpers.
 */
package com.dorrinex.analysis.appusage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must be called before any other method. Otherwise sSharedPreferences is null and
 * every accessor throws.
 */
public final class PreferenceDataStore {

    private static final String KEY_LAST_INSTALL_CODE = "last_install_code";
    private static final String KEY_LAST_ACTIVE_SEND_TIME = "last_send_active_time";
    private static final String FILE_NAME = "db_app_usage_config";
    private static SharedPreferences sSharedPreferences;

    static int getLastInstallVersionCode() {
        return sSharedPreferences.getInt(KEY_LAST_INSTALL_CODE, -1 /* no value */);
    }

    /**
     * The default of 1 means no send has been recorded. Reporter then sees more than a day since
     * lastSend and sends at once.
     */
    static long getLastSendActiveTime() {
        return sSharedPreferences.getLong(KEY_LAST_ACTIVE_SEND_TIME, 1);
    }

    static SharedPreferences getPrefs() {
        return sSharedPreferences;
    }

    static void init(Context ctx) {
        sSharedPreferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    static void saveInstallVersionCode(int version) {
        sSharedPreferences.edit().putInt(KEY_LAST_INSTALL_CODE, version).apply();
    }

    static void saveSendActiveTime(long time) {
        sSharedPreferences.edit().putLong(KEY_LAST_ACTIVE_SEND_TIME, time).apply();
    }
}
