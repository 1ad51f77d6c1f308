// Stand-in for SafeDK's touch instrumentation (a monitoring SDK, not here): it would note a touch
// on an activity; it does nothing.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
