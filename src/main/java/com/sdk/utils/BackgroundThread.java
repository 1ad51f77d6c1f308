package com.sdk.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's IO threads: network, disk and ad loading.
 */
public class BackgroundThread {
    private static final String NAME = "sdk-io";
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, NAME);
        thread.setDaemon(true);
        return thread;
    });

    public static void postOnIOThread(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * Runs at once when called on an IO thread, else posts to one.
     */
    public static void runOnIOThread(Runnable runnable) {
        if (NAME.equals(Thread.currentThread().getName())) {
            runnable.run();
        } else {
            postOnIOThread(runnable);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void executeAsyncTask(AsyncTask task) {
        task.executeOnExecutor(sExecutor);
    }
}
