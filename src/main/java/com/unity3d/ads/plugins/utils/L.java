/*
 * Gated logging: d and i write to PluginManager.TAG only while showLog is true, which happens when
 * PluginManager is in debug mode or the private flag is set.
 */
package com.unity3d.ads.plugins.utils;

import android.util.Log;

import com.unity3d.ads.plugins.PluginManager;

public class L {
    private static boolean showLog;

    private L(){}

    public static void d(String msg) {
        if (showLog()) {
            Log.d(PluginManager.TAG, msg == null ? "null" : msg);
        }
    }

    public static void i(String msg) {
        if (showLog()) {
            Log.i(PluginManager.TAG, msg == null ? "null" : msg);
        }
    }

    public static boolean showLog(){
        return PluginManager.isDebugMode() || showLog;
    }
}
