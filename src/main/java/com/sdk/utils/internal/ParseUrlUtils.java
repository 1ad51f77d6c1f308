/*
 * Resolves an ad URL to a Google Play URL and reports one UrlParseResult through the listener. It
 * issues a GET via Networking, then switches to the UI thread to decide the result. The outcome is
 * success if the final redirect is a Play URL, the web-view parser's result for a 200 HTML body,
 * or a numeric failure code otherwise.
 */
package com.sdk.utils.internal;

import com.sdk.api.AdSdk;
import com.sdk.api.InternalAdError;
import com.sdk.imp.webview.ParseWebViewUrlUtils;
import com.sdk.imp.webview.UrlParseResult;
import com.sdk.utils.Commons;
import com.sdk.utils.Logger;
import com.sdk.utils.Networking;
import com.sdk.utils.ThreadHelper;

import java.io.InputStream;
import java.util.HashMap;

public class ParseUrlUtils {
    private String mOriginUrl;
    /**
     * Holds the request returned by Networking.get. The UI-thread handler reads its final
     * redirected URL.
     */
    private Networking.Request mNetRequest;
    private UrlParseListener mListener = null;

    public interface UrlParseListener {
        void onGetGooglePlayUrl(UrlParseResult result);
    }

    public ParseUrlUtils(String plainUrl, final UrlParseListener l) {
        // Logs the incoming URL, gated by Logger.isDebug. A null URL is logged as "null".
        Logger.d("XXX_ReportFactory", "" + plainUrl);
        mOriginUrl = plainUrl;
        mListener = l;
    }

    private void onAsyncGetGooglePlayUrlFinished(final UrlParseResult result) {
        if (mListener != null) {
            mListener.onGetGooglePlayUrl(result);
        }
    }

    public void parse() {

        // A null URL returns code 8 at once on the caller's thread, so the URL passed along is
        // null as well.
        if (mOriginUrl == null) {
            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(8, mOriginUrl));
            return;
        }


        mNetRequest = Networking.get(mOriginUrl, new Networking.HttpListener() {

            private void handleResponse(final int httpCode, final String responseString) {
                // The branches below run on the UI thread, whichever thread delivered the
                // response.
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mNetRequest == null) {
                            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(7, mOriginUrl));
                            return;
                        }

                        final String redirectedUrl = mNetRequest.getRedirectedUrl();

                        // Returns code 0 as soon as the final redirect is a Play URL, before the
                        // status is checked.
                        if (Commons.isGooglePlayUrl(redirectedUrl)) {
                            Logger.i("ParseUrlUtils", "Networking redirect url = " + redirectedUrl);
                            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(0, redirectedUrl));
                        } else {
                            if (httpCode == 200) {
                                // Needs status 200 and a body containing "<html>". A 200 without
                                // it gives code 6.
                                if (responseString != null && responseString.contains("<html>")) {
                                    try {
                                        ParseWebViewUrlUtils p = new ParseWebViewUrlUtils(AdSdk.getContext());
                                        p.setRegisterListener(new ParseWebViewUrlUtils.onParsedUrlFinished() {
                                            @Override
                                            public void GetGooglePlayUrlFinished(UrlParseResult urlParseResult) {
                                                // The web-view parser's result is passed on
                                                // unchanged as the final outcome.
                                                onAsyncGetGooglePlayUrlFinished(urlParseResult);
                                            }
                                        });
                                        p.parse(responseString, "", "", "");
                                    } catch (Exception e) {
                                        // Any exception while setting up or starting the parser
                                        // gives code 1.
                                        onAsyncGetGooglePlayUrlFinished(new UrlParseResult(1, redirectedUrl));
                                    }
                                } else {
                                    onAsyncGetGooglePlayUrlFinished(new UrlParseResult(6, redirectedUrl));
                                }
                            } else {
                                // Any status other than 200 becomes 9000 plus the status, so 500
                                // gives 9500.
                                onAsyncGetGooglePlayUrlFinished(new UrlParseResult(httpCode + 9000, redirectedUrl));
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(
                                   final int responseCode, HashMap<String, String> headers,
                                   InputStream is, String encoding, int length) {

                // The body is read only for status 200. Other codes pass null.
                String string = responseCode == 200 ? Networking.readString(is, encoding): null;
                handleResponse(responseCode, string);
            }

            @Override
            public void onError(int responseCode, InternalAdError error) {
                // Errors reuse the same decision path with a null body.
                handleResponse(responseCode, null);
            }
        });
    }
}
