// Stand-in for Facebook Audience Network's AdSettings (an ad service, not rebuilt here): logs each
// setting it is given (tag "AudienceNetwork").
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE,
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    private AdSettings() {
    }

    public static void setDebugBuild(boolean debug) {
        Log.i("AudienceNetwork", "debug build " + debug);
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        Log.i("AudienceNetwork", "integration error mode " + mode);
    }

    public static void setTestMode(boolean testMode) {
        Log.i("AudienceNetwork", "test mode " + testMode);
    }

    public static void clearTestDevices() {
        Log.i("AudienceNetwork", "test devices cleared");
    }

    /**
     * The options are only logged here, while in Audience Network they set the limited data use
     * flags sent with its ad requests.
     */
    public static void setDataProcessingOptions(String[] options) {
        Log.i("AudienceNetwork", "data processing options " + Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        Log.i("AudienceNetwork", "data processing options " + Arrays.toString(options) + " country " + country + " state " + state);
    }
}
