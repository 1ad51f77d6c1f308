package com.unity3d.ads.plugins;

import android.os.Looper;

import com.unity3d.ads.plugins.utils.AsyncTaskExecutor;

/**
 * Thread helpers of the plugin (not android.os.Handler): the Android UI thread and a background
 * executor.
 */
public final class Handler {

    private static final android.os.Handler sMainHandler = new android.os.Handler(Looper.getMainLooper());

    private Handler() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postMain(runnable);
        }
    }

    /**
     * Always posts, so the runnable runs after the current UI task, even on the UI thread.
     */
    public static void postMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postWork(Runnable runnable) {
        AsyncTaskExecutor.GENERAL_EXECUTOR.execute(runnable);
    }
}
