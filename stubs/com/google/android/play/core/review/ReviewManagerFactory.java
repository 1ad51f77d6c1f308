// Stand-in for Play in-app review's factory (the Play Store app is not here): makes the stand-in
// ReviewManager for a context.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
