package com.dorrinex.purchasing;

import android.util.Log;

/**
 * The billing log (tag "Purchasing"). It prints messages of the level set at connect and above
 * ({@link Log#VERBOSE} .. {@link Log#ASSERT}); until then, all of them.
 */
class LogUtils {
    private static final String TAG = "Purchasing";
    private static int sLogLevel = Log.VERBOSE;

    static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    private static void log(int priority, String msg) {
        if (priority >= sLogLevel) {
            Log.println(priority, TAG, msg);
        }
    }

    static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    static void w(String msg) {
        log(Log.WARN, msg);
    }

    static void e(String msg) {
        log(Log.ERROR, msg);
    }

    static void wtf(String msg) {
        log(Log.ASSERT, msg);
    }
}
