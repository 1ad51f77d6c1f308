package com.dorrinex.bi;

import android.content.Context;
import android.content.pm.PackageManager;

public class FirebaseUtil {
    private FirebaseUtil() {
    }

    /**
     * The user's first touch: when the app was first installed on this device, in milliseconds.
     * 0 when it can't be read.
     */
    public static long getFirebaseUserFirstTouchTimestamp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
