/*
 * A single shared instance that lists installed package names through the SDK's application
 * context.
 */
package com.sdk.utils.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sdk.api.AdSdk;
import com.sdk.utils.Commons;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerWrapper {
    private static final PackageManagerWrapper sInstance = new PackageManagerWrapper();

    public static PackageManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Names of the installed packages, system apps only when containSysApp; empty when unknown.
     */
    public List<String> getPkgNameList(boolean containSysApp) {
        List<String> names = new ArrayList<>();
        Context context = AdSdk.getContext();
        // Before the SDK has a context, the result is an empty list.
        if (context == null) {
            return names;
        }
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                ApplicationInfo app = info.applicationInfo;
                // A package with no ApplicationInfo can't be checked, so it is kept even when
                // system apps are excluded.
                if (containSysApp || app == null || !Commons.isSystemApp(app)) {
                    names.add(info.packageName);
                }
            }
        } catch (Exception e) {
            // On any failure the list is cleared, so callers get an empty list and never a partial
            // one.
            names.clear();
        }
        return names;
    }
}
