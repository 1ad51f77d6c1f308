package com.unity3d.ads.plugins.privacy;

import android.content.Context;

public final class AdPrivacyChecker {

    private AdPrivacyChecker() {
    }

    /**
     * True only when the user is known to be in the EEA; unset counts as not.
     */
    public static boolean isEEAUser(Context context) {
        return EEAUserPreferences.getIsEEAUser(context) == EEAUserPreferences.IS_EEA_USER_VALUE_TRUE;
    }
}
