/*
 * Builds the query string of a conversion-tracking request from the advertising id, the
 * limit-ad-tracking flag, the app's versionName and the OS release, plus a matching user agent.
 * The builder is given no scheme or path, so getPath returns only an encoded query that starts
 * with a question mark.
 */
package com.game.util.firebase.referrer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

public class ConversionTrackingAndRemarketingHelper
{
    private static final String ALL_ZERO_AD_ID = "00000000-0000-0000-0000-000000000000";

    public static String getPath()
    {
        Activity activity = ContextUtil.getActivity();

        AdvertisingIdClient.Info adInfo = null;
        try
        {
            // The library call blocks and throws IllegalStateException on the main thread, which
            // this catch does not cover, so getPath must run on a worker thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        }
        catch (IOException | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e)
        {
        }

        // These defaults stand when the lookup failed: lat becomes 1 and adId stays the fallback
        // constant.
        boolean isLimitAdTrackingEnabled = true;
        String adId = ALL_ZERO_AD_ID;
        if (adInfo != null)
        {
            isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            adId = adInfo.getId();
        }

        PackageInfo packageInfo = null;
        try
        {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("rdid", adId);
        builder.appendQueryParameter("id_type", "advertisingid");
        builder.appendQueryParameter("lat", isLimitAdTrackingEnabled ? "1" : "0");
        if (packageInfo == null)
        {
            builder.appendQueryParameter("app_version", "0.0.0");
            builder.appendQueryParameter("sdk_version", "0.0.0");
        }
        else
        {
            builder.appendQueryParameter("app_version", packageInfo.versionName);
            // Both version parameters carry the same versionName, and both become 0.0.0 when the
            // package lookup fails.
            builder.appendQueryParameter("sdk_version", packageInfo.versionName);
        }
        builder.appendQueryParameter("os_version", Build.VERSION.RELEASE);
        // An id equal to the fallback constant, whether from a failed lookup or as returned, adds
        // gclid_only_request=1.
        if (ALL_ZERO_AD_ID.equals(adId))
        {
            builder.appendQueryParameter("gclid_only_request", "1");
        }

        Uri uri = builder.build();

        return uri.toString();
    }

    public static String getUserAgent()
    {
        Context context = ContextUtil.getContext();
        // Produces text shaped like package/7.10.1 (Android release; locale; model; Build/id),
        // with the locale in Locale.toString form such as en_US; a null context from ContextUtil
        // makes this throw.
        StringBuilder sb = new StringBuilder(context.getPackageName());
        sb.append("/7.10.1");
        sb.append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Locale.getDefault());
        sb.append("; ").append(Build.MODEL);
        sb.append("; Build/").append(Build.ID);
        sb.append(")");
        return sb.toString();
    }
}
