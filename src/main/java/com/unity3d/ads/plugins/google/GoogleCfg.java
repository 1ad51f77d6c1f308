/*
 * Picks the AdMob size for a banner request. The result is either the caller's fixed width and
 * height or an anchored adaptive size that spans the screen width in dp.
 */
package com.unity3d.ads.plugins.google;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.utils.Utils;

public class GoogleCfg {

    public  static final Platform sPlatform = new Platform(50002, "AdMob");

    private GoogleCfg() {

    }

    public static AdSize getAdaptiveAdSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        } else {
            outMetrics = context.getResources().getDisplayMetrics();
        }

        // Converts pixels to dp with truncation; for example, 1080 px at density 2.625 gives 411
        // dp.
        int width = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
    }

    public static AdSize transformAdSize(Context context, int width, int height) {

        // Adaptive sizing needs both the banner or leaderboard size check and the plugin setting
        // to pass. Otherwise a request such as 300x250 becomes a fixed AdSize(300, 250).
        if (Utils.isBannerOrLeaderBoard(width, height) && PluginManager.adaptiveBanner()) {
            return getAdaptiveAdSize(context);
        }
        return new AdSize(width, height);
    }
}
