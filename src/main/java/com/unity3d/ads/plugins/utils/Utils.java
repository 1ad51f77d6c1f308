/*
 * Static Android helpers for dp and pixel conversion, adaptive banner sizing, ad size checks,
 * activity validity, package info and manifest metadata. Adaptive sizing first asks a registered
 * IAdaptiveSizeProvider and otherwise calls the Google Mobile Ads AdSize class through reflection;
 * transformAdSize decides when to use it. Install and update times are read once and cached in
 * static fields.
 */
package com.unity3d.ads.plugins.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;

import java.lang.reflect.Method;

public class Utils {
    /**
     * Shared Gson instance with default settings, created once with the class.
     */
    public static final Gson rawGson = new Gson();


    private static long firstInstallTime = -1L;

    private static long lastUpdateTime = -1L;

    private Utils() {
        throw new UnsupportedOperationException();
    }


    /**
     * Uses the system density rather than an activity's; for example, 50 dp at density 2.0 gives
     * 100 px, and convertPixelsToDp is the exact inverse.
     */
    public static float convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density;
    }

    public static float convertPixelsToDp(float px) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }

    /**
     * Returns the provider's size when one is registered and gives a non-null size. Otherwise it
     * computes the screen width in dp and asks the Google AdSize class for an anchored adaptive
     * size, returning null if that class is absent or any step fails.
     */
    public static AdSize getAdaptiveAdSize(Context context) {
        IAdaptiveSizeProvider provider = PluginManager.retrieveProvider(IAdaptiveSizeProvider.class);

        AdSize size = provider == null ? null : provider.Provide();

        if (size != null) {
            return size;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }

        float density = metrics.density;

        float adWidthPixels = metrics.widthPixels;


        // Truncates to whole dp; for example, 1080 px at density 2.625 gives 411.43, which becomes
        // 411.
        int adWidth = (int) (adWidthPixels / density);

        try {
            // Reflection keeps the Google Mobile Ads library optional; Throwable is caught, so a
            // missing class or method also yields null.
            Class<?> adSizeClass = Class.forName("com.google.android.gms.ads.AdSize");
            Method getCurrentOrientationAnchoredAdaptiveBannerAdSizeMethod = adSizeClass.getMethod("getCurrentOrientationAnchoredAdaptiveBannerAdSize", Context.class, int.class);
            Method getWidthMethod = adSizeClass.getMethod("getWidth");
            Method getHeightMethod = adSizeClass.getMethod("getHeight");

            Object googleAdSize = getCurrentOrientationAnchoredAdaptiveBannerAdSizeMethod.invoke(null, context, adWidth);

            return new AdSize((int) getWidthMethod.invoke(googleAdSize), (int) getHeightMethod.invoke(googleAdSize));
        } catch (Throwable e) {
            return null;
        }
    }


    public static boolean invalidActivity(Activity activity) {
        return activity == null ? true : activity.isFinishing() || activity.isDestroyed();
    }


    /**
     * Requires an exact match on both dimensions; these are the only sizes transformAdSize will
     * replace with an adaptive size.
     */
    public static boolean isBannerOrLeaderBoard(int width, int height) {
        return (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) ||
                (width == AdSize.LEADERBOARD.getWidth() && height == AdSize.LEADERBOARD.getHeight());
    }

    public static boolean isMRec(int width, int height) {
        return width == AdSize.MEDIUM_RECTANGLE.getWidth() && height == AdSize.MEDIUM_RECTANGLE.getHeight();
    }

    private static void InitFirstInstallTimeAndLastUpdateTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    public static long getAppFirstInstallTime(Context context) {
        // Both times are filled together, and a failed lookup leaves them at -1. A cached 0 or -1
        // counts as unread, so such a value is looked up again on every call.
        if (firstInstallTime > 0) {
            return firstInstallTime;
        }
        InitFirstInstallTimeAndLastUpdateTime(context);
        return firstInstallTime;
    }

    public static long getAppLastUpdateTime(Context context) {
        if (lastUpdateTime > 0) {
            return lastUpdateTime;
        }
        InitFirstInstallTimeAndLastUpdateTime(context);
        return lastUpdateTime;
    }

    /**
     * Returns -1 when the context, package manager or package info is null, or when the lookup
     * throws.
     */
    public static int getAppVersionCode(Context context) {

        try {
            if (context != null) {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        return info.versionCode;
                    }
                }
            }
        } catch (Exception e) {
            return -1;
        }

        return -1;
    }

    public static AdSize transformAdSize(Context context, int width, int height) {
        // Adaptive sizing applies only to banner or leaderboard sizes with adaptive banners
        // enabled; if it returns null, the requested width and height are kept.
        AdSize adaptiveSize = (isBannerOrLeaderBoard(width, height) && PluginManager.adaptiveBanner()) ? getAdaptiveAdSize(context) : null;
        return adaptiveSize == null ? new AdSize(width, height) : adaptiveSize;
    }

    public static boolean isPadDevice(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        // Compares the shorter screen side with 600 dp converted to pixels and rounded by the
        // +0.5. At density 2.0 the threshold is 1200 px, so a 1080 x 1920 screen is not a pad.
        float shortSidePx = Math.min(metrics.widthPixels,metrics.heightPixels) / 1.0f;

        int padMinSidePx = (int) (metrics.density * 600 + 0.5f);

        return shortSidePx >= padMinSidePx;
    }

    public static boolean isDebuggable(Context context) {
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Returns null when there is no current activity or no manifest metadata, and an empty string
     * when metadata exists but holds no string under key, so callers can tell the two cases apart.
     */
    public static String retrieveSdkKey(String key) {
        Activity activity = PluginManager.getCurrentActivity();

        if (activity == null) {
            return null;
        }

        Context applicationContext = activity.getApplicationContext();

        Bundle metaData = retrieveMetadata(applicationContext);

        String value = null;

        if (metaData != null) {
            value = metaData.getString(key);
            return value != null ? value : "";
        }

        return null;
    }

    /**
     * Any failure during the lookup yields null; the returned metaData can also be null when the
     * application declares no meta-data.
     */
    public static Bundle retrieveMetadata(Context context) {
        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            return null;
        }

        return appInfo.metaData;
    }
}
