// Stand-in for SafeDK's brand-safety instrumentation (a monitoring SDK, not here): it would note
// that an activity is started from an ad; it does nothing.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
