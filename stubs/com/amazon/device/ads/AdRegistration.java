// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): the
// SDK's registration. It counts as initialized once an app key was registered; it keeps the test
// mode and logs the other settings it is given (tag "APS").
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    static final String TAG = "APS";
    private static AdRegistration sInstance;
    private static boolean sTesting;
    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /** Registers the app key; an empty key or no context throws. */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (TextUtils.isEmpty(appKey) || context == null) {
            throw new IllegalArgumentException("APS needs an app key and a context");
        }
        if (sInstance == null || !sInstance.appKey.equals(appKey)) {
            sInstance = new AdRegistration(appKey);
            Log.i(TAG, "registered app " + appKey);
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    public static void enableLogging(boolean enable) {
        Log.i(TAG, "logging " + enable);
    }

    public static void enableTesting(boolean enable) {
        sTesting = enable;
    }

    public static boolean isTestMode() {
        return sTesting;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.i(TAG, "MRAID versions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.i(TAG, "MRAID policy " + policy);
    }

    public static String getVersion() {
        return "9.10.0-stand-in";
    }
}
