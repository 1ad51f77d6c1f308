/*
 * Runs work on the UI thread through one shared handler bound to the main looper.
 */
package com.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    /**
     * True only on the thread that owns the main looper.
     */
    private static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isOnUiThread()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    /**
     * Unlike runOnUiThread(), this always queues the runnable, even when called on the UI thread,
     * so it runs after the current task.
     */
    public static void postOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }

    public static void assertOnUiThread() {
        // Throws IllegalStateException on any other thread.
        if (!isOnUiThread()) {
            throw new IllegalStateException("must be called on the UI thread");
        }
    }
}
