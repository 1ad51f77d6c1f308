/*
 * Reports plugin and SDK versions. Most calls go to the VersionsCollectorCore singleton, while
 * getPluginModuleVersion reads the app manifest's meta-data, caches it in a static field, and cuts
 * each value down to the part before its first colon.
 */
package com.unity3d.ads.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.unity3d.ads.plugins.debugger.version.PlatformInfo;
import com.unity3d.ads.plugins.debugger.version.VersionsCollectorCore;

import java.util.HashMap;

@SuppressWarnings("unused")
public class VersionsCollector {

    /**
     * Fetched again whenever it is null or empty, so an app with no meta-data asks the package
     * manager on each call.
     */
    private static Bundle cachedMetaData;

    private VersionsCollector() {
    }

    public static HashMap<String, PlatformInfo> getAllVersions() {
        return VersionsCollectorCore.getInstance().getAllVersions();
    }

    public static String getPluginModuleVersion(Context context, String key) {
        if (cachedMetaData == null || cachedMetaData.isEmpty()) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                cachedMetaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // The literal string "error" means the package info could not be read; it is not a
                // version.
                return "error";
            }
        }
        String value = cachedMetaData == null ? null : cachedMetaData.getString(key);
        if (TextUtils.isEmpty(value)) {
            // The literal string "null" marks a key that is missing or empty.
            return "null";
        }
        // Keeps the text before the first colon: "4.2.1:core" gives "4.2.1".
        return value.substring(0, value.indexOf(':'));
    }

    public static void saveVersionFromAdapter(String platform, String sdkVersion, String adapterVersion) {
        VersionsCollectorCore.getInstance().saveVersionFromAdapter(platform, sdkVersion, adapterVersion);
    }

    public static void saveVersionFromSdk(String name, String sdkVersion, String pluginVersion) {
        VersionsCollectorCore.getInstance().saveVersionFromSdk(name, sdkVersion, pluginVersion);
    }
}
