package com.unity3d.ads.plugins.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AsyncTaskExecutor {

    /**
     * Background threads for short tasks; idle threads end after a minute.
     */
    public static final Executor GENERAL_EXECUTOR = Executors.newCachedThreadPool();

    private AsyncTaskExecutor() {
    }
}
