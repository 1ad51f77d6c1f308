package com.unity3d.ads.plugins.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on Unity's main thread, the thread that called initialize. When that thread has no
 * Looper, or before initialize, the Android main thread stands in for it.
 */
public final class UnityMainHandler {

    private static volatile Thread sUnityThread;
    private static volatile Handler sHandler;

    private UnityMainHandler() {
    }

    /**
     * Must be called on Unity's main thread.
     */
    public static synchronized void initialize() {
        sUnityThread = Thread.currentThread();
        Looper looper = Looper.myLooper();
        sHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private static Handler handler() {
        if (sHandler == null) {
            synchronized (UnityMainHandler.class) {
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }

    /**
     * True on the thread that called initialize and on the thread that posted work runs on.
     */
    public static boolean isUnityMainThread() {
        Thread current = Thread.currentThread();
        return current == sUnityThread || current == handler().getLooper().getThread();
    }

    /**
     * Runs at once when already on Unity's main thread, else posts it there.
     */
    public static void runOnUnityMainThread(Runnable runnable) {
        if (isUnityMainThread()) {
            runnable.run();
        } else {
            handler().post(runnable);
        }
    }
}
