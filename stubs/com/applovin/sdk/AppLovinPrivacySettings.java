// Stand-in for the AppLovin SDK's privacy settings (an ad service, not rebuilt here): keeps the
// consent and do-not-sell flags it is given; consent stays unset until it is set.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean sDoNotSell;
    private static Boolean sHasUserConsent;

    public static void setDoNotSell(boolean doNotSell) {
        sDoNotSell = doNotSell;
    }

    public static boolean isDoNotSell() {
        return sDoNotSell;
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        sHasUserConsent = hasUserConsent;
    }

    /** null while consent was never set. */
    public static Boolean hasUserConsent() {
        return sHasUserConsent;
    }
}
