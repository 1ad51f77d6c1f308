/*
 * Sends a fire-and-forget GET to the configured report host with an event, load time, position,
 * device details and optional extra params, but only when MarketConfig allows reporting for that
 * position.
 */
package com.sdk.imp.internal;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.api.AdSdk;
import com.sdk.api.Const;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.utils.Commons;
import com.sdk.utils.Networking;

import java.net.URLEncoder;
import java.util.Map;

public class BrandReport {
    private static final boolean DEBUG = false;

    /**
     * An empty host means no report is sent at all.
     */
    private static String getReportHost() {
        return MarketConfig.getKeyRp();
    }

    public static void report(Const.Event event, Ad ad, String adposition, int error, long loadDuration) {
        report(event, ad, adposition, error, loadDuration, null);
    }
    public static void report(final Const.Event event, final Ad ad, final String adposition, final int error, final long loadDuration, final Map<String, String> params) {
        // Any exception from canReport skips the report, just as a false result does.
        try{
            if (!MarketConfig.canReport(adposition)){
                return;
            }
        }catch (Exception e){
            return;
        }

        // Builds the query as key=value pairs joined by "&". The package name and the params' values
        // are URL-encoded; pos is appended as given.
        StringBuffer sb = new StringBuffer();
        sb.append("at=" + System.currentTimeMillis()); //time stamp
        sb.append("&e=" + event.name()); // event
        sb.append("&lt=" + String.valueOf(loadDuration));

        sb.append("&pos=" + adposition);

        // If encoding fails, the query keeps a bare "bud=" with no value.
        try {
            sb.append("&bud=").append(URLEncoder.encode(Commons.getPackageName(AdSdk.getContext()),"UTF-8"));
        }catch(Exception e){

        }

        sb.append("&mod=").append(Commons.getSystemPropertyOrModel("ro.product.model","unknow"));
        sb.append("&osv=").append(Build.VERSION.SDK_INT);
        sb.append("&sv=1.0.20");

        // The error key is sent only for nonzero codes, so 0 means success.
        if(error != 0){
            sb.append("&error=" + error);
        }

        if (params != null && !params.isEmpty()){
            for (String name : params.keySet()){
                String value = params.get(name);
                // Entries with null or empty values are dropped; names are appended unencoded.
                if(!TextUtils.isEmpty(value)){
                    sb.append("&").append(name).append("=").append(Uri.encode(value));
                }
            }
        }

        String reportUrl = getReportHost();
        if (!TextUtils.isEmpty(reportUrl)){
            // A host without "?" gets one, so the query starts after it; a host already containing
            // "?" has the query appended directly after its existing text.
            if (!reportUrl.contains("?")){
                reportUrl = reportUrl + "?";
            }
            reportUrl  += sb.toString();
            Log.d("XXX_BrandReport", ""+reportUrl);
            Networking.get(reportUrl);
        }
        
    }
}
