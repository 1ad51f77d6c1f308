// Stand-in for Play in-app review's manager (the Play Store app is not here): a review flow can be
// requested only when the Play Store package is installed, and it launches on a live activity.
// The real Task of play-services-tasks carries the answers.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private static final String PLAY_STORE = "com.android.vending";
    private static final int PLAY_STORE_NOT_FOUND = -1;
    private static final int INVALID_REQUEST = -2;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new ReviewException(PLAY_STORE_NOT_FOUND));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || activity.isFinishing() || reviewInfo == null) {
            return Tasks.forException(new ReviewException(INVALID_REQUEST));
        }
        return Tasks.forResult(null);
    }
}
