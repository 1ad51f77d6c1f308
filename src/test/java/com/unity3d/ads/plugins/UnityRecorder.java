/*
 * Records each callback the plugin makes toward Unity as "Method(args)@thread" in one list, and
 * provides Unity's main thread as a started HandlerThread named UnityMain. onUnityMain runs a task
 * there and blocks until that task and everything posted before it have run. The tests use it both
 * to call into the plugin from that thread and to wait for results posted back. record and calls
 * share a lock on the list, since callbacks arrive on UnityMain while the test thread reads.
 */
package com.unity3d.ads.plugins;

import android.os.Handler;
import android.os.HandlerThread;

import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's C# side in the tests: the "2" ad callbacks, the message bridge and the init callback,
 * each recording "Method(args)@thread"; and Unity's main thread, a looper thread named UnityMain.
 */
class UnityRecorder implements UnityBannerCallback2, UnityInterstitialCallback2, UnityRewardCallback2,
        com.unity3d.ads.plugins.bridge.IMessageBridge, InitializedCallback {

    /**
     * Static and started once when the class loads, so every test in the same JVM shares this
     * thread and its queue.
     */
    static final HandlerThread UNITY_MAIN = new HandlerThread("UnityMain");

    static {
        UNITY_MAIN.start();
    }

    /**
     * Guarded by its own monitor; read it through calls(), which copies it.
     */
    final List<String> calls = new ArrayList<>();

    /** Runs on Unity's main thread and waits for it, and for all that was posted there before. */
    static void onUnityMain(Runnable runnable) {
        CountDownLatch done = new CountDownLatch(1);
        // A looper runs posts in order, so once this post finishes all earlier ones have too;
        // posting an empty runnable is therefore a wait for pending work.
        new Handler(UNITY_MAIN.getLooper()).post(() -> {
            runnable.run();
            done.countDown();
        });
        try {
            // A five-second limit turns a blocked task into a test failure instead of a hang.
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("Unity's main thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void record(String call) {
        synchronized (calls) {
            // The thread name lets tests check which thread each callback came on, for example
            // "@UnityMain".
            calls.add(call + "@" + Thread.currentThread().getName());
        }
    }

    List<String> calls() {
        synchronized (calls) {
            // A copy, so the caller can iterate while callbacks keep arriving.
            return new ArrayList<>(calls);
        }
    }

    @Override
    public String SendMessage2Unity(String message) {
        record("SendMessage2Unity(" + message + ")");
        // MessageHandlerTest expects this reply back, both through its callbacks and from
        // sendToUnityImmediately.
        return "answer to " + message;
    }

    @Override
    public void OnInitialized(boolean success) {
        record("OnInitialized(" + success + ")");
    }

    @Override
    public void OnAdLoaded(String placementId, String adJson) {
        record("OnAdLoaded(" + placementId + "," + adJson + ")");
    }

    @Override
    public void OnAdFailedToLoad(String placementId, String errorJson) {
        record("OnAdFailedToLoad(" + placementId + "," + errorJson + ")");
    }

    @Override
    public void OnAdImpression(String placementId) {
        record("OnAdImpression(" + placementId + ")");
    }

    @Override
    public void OnAdClicked(String placementId) {
        record("OnAdClicked(" + placementId + ")");
    }

    @Override
    public void OnAdPaid(String placementId, long valueMicros, String currencyCode, String extraJson) {
        record("OnAdPaid(" + placementId + "," + valueMicros + "," + currencyCode + "," + extraJson + ")");
    }

    @Override
    public void OnAdBiddingSuccess(String placementId, String adJson) {
        record("OnAdBiddingSuccess(" + placementId + "," + adJson + ")");
    }

    @Override
    public void OnAdBiddingFailure(String placementId, String errorJson) {
        record("OnAdBiddingFailure(" + placementId + "," + errorJson + ")");
    }

    @Override
    public void OnBannerDetailOpened(String placementId) {
        record("OnBannerDetailOpened(" + placementId + ")");
    }

    @Override
    public void OnBannerDetailClosed(String placementId) {
        record("OnBannerDetailClosed(" + placementId + ")");
    }

    @Override
    public void OnAdClosed(String placementId) {
        record("OnAdClosed(" + placementId + ")");
    }

    @Override
    public void OnAdFailedToShow(String placementId, String errorJson) {
        record("OnAdFailedToShow(" + placementId + "," + errorJson + ")");
    }

    @Override
    public void OnUserEarnedReward(String placementId) {
        record("OnUserEarnedReward(" + placementId + ")");
    }
}
