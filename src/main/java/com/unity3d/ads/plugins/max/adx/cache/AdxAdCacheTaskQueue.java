/*
 * Serialises ad loads on the main thread: each appended ad becomes a task in a set sorted by next
 * retry time and then by insertion index, and only the first task is loaded while no load is in
 * flight. All queue state is touched only inside runnables posted to the main-looper handler. A
 * success removes the task and moves on. A failure pushes the task back with a growing delay and
 * re-sorts it, so fresh tasks always run before tasks that are waiting to retry. When the head
 * task is not due yet, a delayed re-check is posted.
 */
package com.unity3d.ads.plugins.max.adx.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.ads.plugins.max.adx.AdxBaseAd;
import com.unity3d.ads.plugins.max.adx.AdxEventHandler;
import com.unity3d.ads.plugins.max.adx.AdxUtils;

import java.util.Comparator;
import java.util.TreeSet;

class AdxAdCacheTaskQueue {

    /**
     * Every mutation of loadQueue, latestAdIndex and loading runs on this handler, which keeps
     * them on the main thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    private String logTag;
    /**
     * The ordering drives scheduling: never-failed tasks carry -1 and sort first in arrival order,
     * and failed tasks follow by the time they may retry; the index tiebreak keeps tasks with
     * equal times from being treated as duplicates by the TreeSet.
     */
    private final TreeSet<AdxAdCacheTask> loadQueue = new TreeSet<>(
            Comparator.comparingLong((AdxAdCacheTask task) -> task.nextRetryTime)
                    .thenComparingInt(task -> task.index)
    );

    private int latestAdIndex = 0;
    /**
     * Set when a load starts and cleared only by onAdLoaded or onAdLoadFailed, so at most one load
     * is in flight.
     */
    private boolean loading = false;

    private void log(String message) {
        AdxUtils.log(logTag + " => " + message);
    }

    private void logError(String message) {
        logError(message, null);
    }

    private void logError(String message, Throwable e) {
        AdxUtils.logError(getClass().getSimpleName() + " => " + message, e);
    }

    private void processQueue() {
        log("当前队列顺序：" + loadQueue);

        if (loadQueue.isEmpty()) {
            log("广告请求队列已空，停止加载");
            return;
        }

        // While a load is running, processQueue does nothing; the load callbacks call it again
        // once they clear the flag.
        if (loading) return;

        var task = loadQueue.first();
        // Only the head is checked: because failed tasks sort after fresh ones, reaching a waiting
        // task means no fresh task is pending.
        if (task.waitingRetry()) {
            log("正在等待重试：" + task.ad);

            if (task.nextRetryCanExecute()) {
                log("已到达重试时间，开始重试：" + task.ad);
                loading = true;
                task.retry();
            } else {
                var delay = task.nextRetryDelay();
                log("还需 " + delay + "ms 才能重试，队列不变，发起延时任务：" + task.ad);
                // The queue is left unchanged and processQueue runs again after the remaining
                // delay; an append or a load result before then can also restart it.
                mainHandler.postDelayed(this::processQueue, task.nextRetryDelay());
            }

            return;
        }

        log("开始加载：" + task.ad);
        loading = true;
        task.ad.load();
    }

    // 【插入队列】增加任务，加载任务
    void append(AdxBaseAd<?> ad) {
        if (logTag == null) {
            // The tag is taken from the first appended ad and kept for the queue's lifetime.
            logTag = "广告缓存队列 => " + ad.adxSource + " " + ad.getAdFormatLabel();
        }

        mainHandler.post(() -> {
            log("添加到队列：" + ad);
            // The pre-increment gives the first task index 1 and each later task a higher index
            // than any earlier one.
            loadQueue.add(new AdxAdCacheTask(++latestAdIndex, ad));
            processQueue();
        });
    }

    // 【加载失败】更新状态，删除队列，下次重试时间，重新排序，重启加载任务
    void onAdLoadFailed(AdxBaseAd<?> ad) {
        mainHandler.post(() -> {
            log("加载失败，队列重新排序：" + ad);
            loading = false;

            if (loadQueue.isEmpty()) {
                logError("循环异常，当前队列为空");
                return;
            }

            AdxAdCacheTask targetTask = null;
            for (var task : loadQueue) {
                // The match is by identity, so only the exact ad object that was queued is found.
                if (task.ad == ad) {
                    targetTask = task;
                    break;
                }
            }

            if (targetTask == null) {
                logError("循环异常：加载失败的 unitId=" + ad.requestUnitId + " 不在队列中");
                return;
            }

            // The task is removed before its retry time changes and then added back, because the
            // TreeSet places an element by nextRetryTime only when it is inserted.
            loadQueue.remove(targetTask);
            targetTask.onAdLoadFailed();
            loadQueue.add(targetTask);

            processQueue();
        });
    }

    // 【加载成功】删除队列，重启加载任务
    void onAdLoaded(AdxBaseAd<?> ad) {
        mainHandler.post(() -> {
            log("上一个广告加载完成，从队列中移除，开始加载下一个广告");
            loading = false;

            if (loadQueue.isEmpty()) {
                log("循环异常，当前队列为空");
                return;
            }

            // Removal is by identity, so the callback must pass the same ad object that was
            // appended.
            loadQueue.removeIf(task -> task.ad == ad);
            processQueue();
        });
    }

    private static class AdxAdCacheTask {

        /**
         * The retry delay is retryTimes times this interval: 12 s after the first failure, 24 s
         * after the second, and so on up to 60 s, where it stays from the fifth failure on.
         */
        private static final long BASE_RETRY_INTERVAL = 12000L;
        private static final int MAX_RETRY_TIMES = 5;

        private int retryTimes = 0;
        /**
         * -1 means the task has never failed; once set, the value is a
         * SystemClock.elapsedRealtime() timestamp, which is positive on a running device.
         */
        private long nextRetryTime = -1L; // 优先于 index

        private int index;
        final AdxBaseAd<?> ad;

        AdxAdCacheTask(int index, AdxBaseAd<?> ad) {
            this.index = index;
            this.ad = ad;
        }

        boolean nextRetryCanExecute() {
            var leftTime = nextRetryTime - SystemClock.elapsedRealtime();
            // A zero or negative remaining time means the retry is due.
            return leftTime <= 0;
        }

        long nextRetryDelay() {
            var leftTime = nextRetryTime - SystemClock.elapsedRealtime();
            // The delay is clamped at zero so a retry that is already due gets an immediate
            // delayed post.
            if (leftTime < 0) leftTime = 0;
            return leftTime;
        }

        protected void onAdLoadFailed() {
            // The counter stops at MAX_RETRY_TIMES, which caps the delay rather than the number of
            // retries.
            if (retryTimes < MAX_RETRY_TIMES) {
                retryTimes++;
            }

            nextRetryTime = SystemClock.elapsedRealtime() + retryTimes * BASE_RETRY_INTERVAL;

            AdxUtils.log(nextRetryDelay() + "ms 后重试：" + ad);
        }

        void retry() {
            // Marks the request as a retry before loading so the load is reported under that
            // scene.
            ad.requestScene = AdxEventHandler.SCENE_RETRY;
            ad.load();
        }

        @Override
        public String toString() {
            return "AdxAdCacheTask{" +
                    "requestUnitId=" + ad.requestUnitId +
                    ", index=" + index +
                    ", nextRetryTime=" + nextRetryTime +
                    ", retryTimes=" + retryTimes +
                    '}';
        }

        boolean waitingRetry() {
            // True only after at least one failure, because the initial value is -1.
            return nextRetryTime > 0;
        }
    }
}
