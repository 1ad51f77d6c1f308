package com.sdk.imp.market;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.webview.MarketAppWebActivity;
import com.sdk.imp.webview.UrlParseResult;
import com.sdk.utils.Commons;
import com.sdk.utils.internal.ParseUrlUtils;

import java.util.Map;

/**
 * Opens an ad: its app (through the deep link) when installed; else its store page, found through
 * the redirects of its click url when that isn't one itself; else the click url's web page, in
 * MarketAppWebActivity.
 */
public class MarketUtils {
    public interface DialogListener {
        void onHandleDialogPositive();
    }

    /**
     * Opens the ad without asking the user first, so the listener hears at once.
     */
    public static void openOrDownloadAdNoDialog(Context context, String posid, Ad ad, String tabId,
                                                Map<String, String> extras, String from, DialogListener listener) {
        if (listener != null) {
            listener.onHandleDialogPositive();
        }
        open(context, ad);
    }

    public static void openOrDownloadAdNoDialog(Context context, String posid, Ad ad, String tabId,
                                                Map<String, String> extras, String from) {
        openOrDownloadAdNoDialog(context, posid, ad, tabId, extras, from, null);
    }

    /**
     * Opens the ad without a click report of its own: the caller reports the click.
     */
    public static void openOrDownloadAdNoReport(Context context, String posid, Ad ad, DialogListener listener) {
        openOrDownloadAdNoDialog(context, posid, ad, "", null, "", listener);
    }

    /**
     * A landing page, in the SDK's in-app browser, under title (may be null).
     */
    public static void openWebPage(Context context, String url, String title) {
        MarketAppWebActivity.startActivity(context, url, title);
    }

    private static void open(final Context context, final Ad ad) {
        if (context == null || ad == null) {
            return;
        }
        final String pkg = ad.getPkg();
        if (!TextUtils.isEmpty(pkg) && Commons.isHasPackage(context, pkg)) {
            Commons.openAppByDeeplink(context, pkg, ad.getDeepLink());
            return;
        }
        final String url = ad.getPkgUrl();
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(pkg)) {
                Commons.openGooglePlayByUrl("market://details?id=" + pkg, context, ad);
            }
        } else if (Commons.isGooglePlayUrl(url)) {
            Commons.openGooglePlayByUrl(url, context, ad);
        } else {
            new ParseUrlUtils(url, new ParseUrlUtils.UrlParseListener() {
                @Override
                public void onGetGooglePlayUrl(UrlParseResult result) {
                    if (result.getCode() == 0) {
                        Commons.openGooglePlayByUrl(result.getUrl(), context, ad);
                    } else {
                        openWebPage(context, url, ad.getTitle());
                    }
                }
            }).parse();
        }
    }
}
