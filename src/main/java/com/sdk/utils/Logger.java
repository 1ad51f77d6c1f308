/*
 * Wraps android.util.Log so that each call is dropped unless the public static isDebug flag is
 * true. The one-argument variants use the fixed ADSDK tag, and the two-argument variants take the
 * caller's tag.
 */
package com.sdk.utils;

import android.util.Log;

public class Logger {
    /**
     * Public and mutable, so any caller can turn all output on or off at runtime. It starts as
     * true.
     */
    public static boolean isDebug = true;

    private static final String TAG = "ADSDK";

    private Logger() {

    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logs at error level, not warning, under its own fixed tag, and attaches the exception so its
     * stack trace is printed.
     */
    public static void w(Exception e) {
        if (isDebug) {
            Log.e("stacktrace_tag", "stackerror:", e);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }
}
