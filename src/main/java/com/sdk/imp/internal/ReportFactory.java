/*
 * Reports ad events by firing the ad's tracking URLs and, for view events, updating and saving how
 * often the ad has been shown. Each public report overload funnels into reportState, which acts
 * only for the view and click states. reportTracking reads a JSON array of URLs, appends a shared
 * device query string through addParams, and hands each URL to ParseUrlUtils. updateAdStatus
 * derives the ad's show count from a MarketConfig counter keyed by app id and end day, then
 * persists the ad through MarketStorage.
 */
package com.sdk.imp.internal;

import android.os.Build;
import android.text.TextUtils;

import com.sdk.api.AdSdk;
import com.sdk.api.AdStatus;
import com.sdk.imp.internal.loader.Ad;
import com.sdk.imp.internal.loader.MarketConfig;
import com.sdk.imp.internal.loader.MarketStorage;
import com.sdk.imp.webview.UrlParseResult;
import com.sdk.utils.Commons;
import com.sdk.utils.Logger;
import com.sdk.utils.Networking;
import com.sdk.utils.internal.ParseUrlUtils;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;

public class ReportFactory {

    public final static String INSERTVIEW  = "insertview";
    public final static String VIEW ="view";
    public final static String CLICK = "click";
    public final static String INSTALL_SUCCESS = "install_success";
    public final static String CLICK_FAILED = "click_failed";
    public final static String DOWN_SUCCESS ="down_success";
    public final static String WORLD_INSTALL = "world_install";

    public static final String VAST_PARSE_START = "vast_parse_start";
    public static final String VAST_PARSE_END = "vast_parse_end";
    public static final String VAST_PLAY = "vast_play";
    public static final String VAST_CLICK = "vast_click";

    public final static String URL_REDIRECTED = "url_redirected";

    public static final String JUMP_DETAIL_PAGE = "jump_detail_page";

    public static final String DETAIL_PAGE_SHOW = "detail_page_show";
    public static final String DETAIL_PAGE_CLOSE = "detail_page_close";
    public static final String DETAIL_CLICK = "detail_click";

    //report using mpa
    public static final String MPA_SHOW = "mpa_show";
    public static final String MPA_CLICK = "mpa_click";

    /**
     * Returns without action on a null ad or an empty posId or state; any state other than view or
     * click also does nothing. For a view, impression tracking fires before the show count is
     * updated and stored.
     */
    private static void reportState(String state, Ad ad, String posId, String url, Map<String, String> headers, String params, String method, int timeout, Networking.HttpListener listener) {
        if (ad == null || TextUtils.isEmpty(posId) || TextUtils.isEmpty(state)) {
            return ;
        }

        if (VIEW.equals(state)) {
            reportTracking(ad.getThirdImpUrl());
            updateAdStatus(posId, ad);
        } else if (CLICK.equals(state)) {
            reportTracking(ad.getClickTrackingUrl());
        }
    }

    public static void report(String state, Ad ad, String posId, String httpUrl) {
        report(state, ad, posId, httpUrl, null);
    }

    public static void report(String state, Ad ad, String posId, String httpUrl, Map<String, String> headers) {
        report(state, ad, posId, httpUrl, headers, null, null, 0);
    }

    public static void report(String state, Ad ad, String posId, String url, Map<String, String> headers,
                              String params, String method, int timeout) {
        reportState(state, ad, posId, url, headers, params, method, timeout, null);
    }

    /**
     * The position id comes from the ad itself, so the null check must come before ad.getPosid()
     * is called.
     */
    public static void report(String state, Ad ad, Map<String, String> headers, Networking.HttpListener listener){
        if (ad == null) {
            return;
        }
        reportState(state, ad, ad.getPosid(), null, headers, null, null, 0, listener);
    }


    public static void reportForMpa(String state, Ad ad, String posId, String httpUrl, Map<String, String> headers, int type) {
        report(state, ad, posId, httpUrl, headers, null, null, type);
    }

    public static void reportTracking(String reportUrl) {
        // The literal text "null" is treated like an empty value. Text that is not a JSON array
        // makes the JSONArray constructor throw; the outer catch logs it and no URL is fired.
        if (!TextUtils.isEmpty(reportUrl) && !"null".equals(reportUrl)) {
            try {
                JSONArray arr = new JSONArray(reportUrl);
                StringBuffer buffer = new StringBuffer();
                try {
                    // If getting or encoding the package name throws, "bud=" has already been
                    // appended, so the query keeps the key with no value.
                    buffer.append("bud=").append(URLEncoder.encode(Commons.getPackageName(AdSdk.getContext()), "UTF-8"));
                } catch (Exception e) {
                }
                buffer.append("&mod=").append(Commons.getSystemPropertyOrModel("ro.product.model", "unknow"));
                buffer.append("&osv=").append(Build.VERSION.SDK_INT);
                buffer.append("&sv=1.0.20");
                // The query string is built once and appended to every URL in the array.
                String param = buffer.toString();
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        String url = arr.getString(i);
                        if (url != null) {
                            url = addParams(url, param);
                            // The listener's callback is empty, so nothing is done with the parse
                            // result.
                            new ParseUrlUtils(url, new ParseUrlUtils.UrlParseListener() {
                                @Override
                                public void onGetGooglePlayUrl(UrlParseResult urlParseResult) {

                                }
                            }).parse();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String addParams(String url, String params) {
        if (!TextUtils.isEmpty(url)) {
            if (url.trim().endsWith("?")) {
                url = url + params;
            } else if (url.trim().contains("?")) {
                url = url + "&" + params;
            } else {
                url = url + "?" + params;
            }
        }
        return url;
    }

    public static void updateAdStatus(String posId, Ad ad) {
        updateAdStatus(posId, ad, null);
    }

    /**
     * A given status is stored and no counting happens. Otherwise, with imp above 0, sday and eday
     * are in seconds and are multiplied by 1000 to compare with the clock. For example, sday 1000
     * and eday 2000 make a window of 1,000,000 to 2,000,000 ms. Inside the window the counter is
     * incremented and copied into show. Outside it, show becomes 1 and the counter is reset.
     */
    public static void updateAdStatus(String posId, Ad ad, AdStatus status) {
        if (ad == null) return;
        if (status != null) {
            ad.setStatus(status.mValue);
        }else {
            if(ad.getImp() > 0){
                if(ad.getEday() * 1000L >= System.currentTimeMillis() && ad.getSday() * 1000L <= System.currentTimeMillis()) {
                    MarketConfig.increaseShownNumber(ad.getAppId(), ad.getEday());
                    ad.setShow(MarketConfig.getShownNumber(ad.getAppId(), ad.getEday()));
                }else{
                    ad.setShow(1);
                    MarketConfig.resetShownNumber(ad.getAppId(), ad.getEday());
                }
            }else if(ad.getImp() == -1){
                // With imp of -1, show is set to 1. Any other imp value of zero or below leaves
                // show unchanged.
                ad.setShow(1);
            }
        }
        // The ad is saved in every non-null case, including when an explicit status was given.
        MarketStorage.getInstance().updateAdStatus(posId, ad);
        Logger.d("updateDatabases,thread name:" + Thread.currentThread().getName() + "ad title:" + ad.getTitle());
    }
}
