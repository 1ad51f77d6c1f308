/*
 * Requests an in-app review flow from Play Core for the current Unity activity and reports
 * progress through a Callback. show fetches a ReviewInfo asynchronously, then launch hands it to
 * launchReviewFlow. A failure in either stage, whether thrown or delivered by a task listener,
 * ends in one onFailure call with a reason code.
 */
package com.dorrinex.analysis.appusage;

import android.app.Activity;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

/**
 * Simple wrapper for Play Core integration
 */
public final class InAppReview {

    /**
     * Reason codes passed to Callback.onFailure: 0 when there is no activity or the request fails,
     * 1 when the launch fails, and 2 when the request fails with ReviewException code -1.
     */
    private static final int ERROR_REQUESTING_FLOW = 0;
    private static final int ERROR_LAUNCHING_FLOW = 1;
    private static final int PLAY_STORE_NOT_FOUND = 2;

    /**
     * When the request succeeds, onReady fires first, followed by either onSuccess or
     * onFailure(ERROR_LAUNCHING_FLOW).
     */
    public interface Callback {
        void onReady();              // 预加载完成，会立马尝试展示Flow
        void onSuccess();            // 调起成功
        void onFailure(int reason);  // 失败原因
    }

    private InAppReview() {}

    /**
     * Every other exception maps to ERROR_REQUESTING_FLOW, including ones thrown synchronously
     * inside show.
     */
    private static int requestFailureReason(Exception ex) {
        if (ex instanceof ReviewException) {
            ReviewException re = (ReviewException) ex;
            // -1 = Play Store 未安装/不可用
            if (re.getErrorCode() == -1) {
                return PLAY_STORE_NOT_FOUND;
            }
        }
        return ERROR_REQUESTING_FLOW;
    }

    /**
     * 展示评分弹窗
     */
    public static void show(final Callback callback) {

        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            callback.onFailure(ERROR_REQUESTING_FLOW);
            return;
        }

        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow()
                    .addOnSuccessListener(reviewInfo ->
                            launch(manager, activity, reviewInfo, callback))
                    .addOnFailureListener(e ->
                            callback.onFailure(requestFailureReason(e)));
        } catch (Exception e) {
            callback.onFailure(requestFailureReason(e));
        }
    }

    private static void launch(
            ReviewManager manager,
            Activity activity,
            ReviewInfo reviewInfo,
            final Callback callback) {
        try {
            // onReady is called before launchReviewFlow, so it still fires if that call throws;
            // the callback then also receives onFailure.
            callback.onReady();
            manager.launchReviewFlow(activity, reviewInfo)
                    .addOnSuccessListener(v -> callback.onSuccess())
                    .addOnFailureListener(e -> callback.onFailure(ERROR_LAUNCHING_FLOW));
        } catch (Exception e) {
            callback.onFailure(ERROR_LAUNCHING_FLOW);
        }
    }
}
