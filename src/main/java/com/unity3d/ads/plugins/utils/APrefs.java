package com.unity3d.ads.plugins.utils;

import com.unity3d.ads.plugins.PrefsManager;

/**
 * The plugin's own values in PrefsManager.
 */
public final class APrefs {

    private static final String KEY_FIRST_OPEN_TIME = "key_first_open_time";

    private APrefs() {
    }

    /**
     * Keeps the time of the first start (epoch ms); later starts leave it.
     */
    public static void saveFirstOpenTime() {
        if (!PrefsManager.contains(KEY_FIRST_OPEN_TIME)) {
            PrefsManager.putLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis());
        }
    }
}
