// Stand-in for the AppLovin SDK's settings (an ad service, not rebuilt here): keeps what it is given.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private String userIdentifier;
    private final Map<String, String> extraParameters = new HashMap<>();

    /**
     * The flag is only stored here, while the real SDK also turns on its verbose logging with it.
     */
    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    @Override
    public String toString() {
        return "settings{verbose=" + verboseLogging + ", user=" + userIdentifier + ", extras=" + extraParameters + "}";
    }
}
