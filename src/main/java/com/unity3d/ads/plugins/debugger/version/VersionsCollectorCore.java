/*
 * Process-wide registry of platform versions keyed by transformed platform name. Reports from the
 * adapter side and the SDK side about the same platform merge into one PlatformInfo, and its type
 * widens to BOTH once both sides have reported.
 */
package com.unity3d.ads.plugins.debugger.version;

import java.util.HashMap;

public class VersionsCollectorCore {

    private VersionsCollectorCore() {
    }

    /**
     * The holder class creates the single instance lazily and thread-safely, through class
     * initialization on the first getInstance call.
     */
    private static final class SInstanceHolder {
        static final VersionsCollectorCore sInstance = new VersionsCollectorCore();
    }

    public static VersionsCollectorCore getInstance() {
        return SInstanceHolder.sInstance;
    }

    private final HashMap<String, PlatformInfo> mVersions = new HashMap<>();

    public HashMap<String, PlatformInfo> getAllVersions() {
        // Copies the map but shares the PlatformInfo values, so later saves still change the
        // entries seen through the copy.
        return new HashMap<>(mVersions);
    }

    public PlatformInfo getVersion(final String platformName) {
        // Looks up the name as given, without transformPlatformName, while entries are stored
        // under transformed names.
        return mVersions.get(platformName);
    }

    /**
     * An existing entry keeps its SDK version and gets only the new adapter version; for example,
     * after saveVersionFromSdk("X","1.1","2.0"), calling this with ("X","1.0","3.0") gives type
     * BOTH, SDK 1.1, plugin 2.0 and adapter 3.0.
     */
    public void saveVersionFromAdapter(final String platformName, final String sdkVersion, final String adapterVersion) {
        String transformedName = VersionsUtil.transformPlatformName(platformName);
        if (mVersions.containsKey(transformedName)) {
            final PlatformInfo info = mVersions.get(transformedName);
            if (info != null) {
                if (info.getType() == PlatformType.SELF_HOST) {
                    info.setType(PlatformType.BOTH);
                }
                info.setAdapterVersion(adapterVersion);
            }
        } else {
            final PlatformInfo info = PlatformInfo.ofAdapter(transformedName, sdkVersion, adapterVersion);
            mVersions.put(transformedName, info);
        }
    }

    /**
     * Overwrites the SDK and plugin versions on an existing entry and keeps its adapter version.
     */
    public void saveVersionFromSdk(final String platformName, final String sdkVersion, final String pluginVersion) {
        String transformedName = VersionsUtil.transformPlatformName(platformName);
        if (mVersions.containsKey(transformedName)) {
            final PlatformInfo info = mVersions.get(transformedName);
            if (info != null) {
                if (info.getType() == PlatformType.MAX_ADAPTER) {
                    info.setType(PlatformType.BOTH);
                }
                info.setSdkVersion(sdkVersion);
                info.setPluginVersion(pluginVersion);
            }
        } else {
            final PlatformInfo info = PlatformInfo.ofPlugin(transformedName, sdkVersion, pluginVersion);
            mVersions.put(transformedName, info);
        }
    }
}
