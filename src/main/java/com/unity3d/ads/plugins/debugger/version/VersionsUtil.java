package com.unity3d.ads.plugins.debugger.version;

public final class VersionsUtil {

    private VersionsUtil() {
    }

    /**
     * The key under which a platform's versions are kept, so that a MAX adapter report and the
     * plugin's own report of one platform meet. Names are kept as reported.
     */
    public static String transformPlatformName(String platformName) {
        return platformName;
    }
}
