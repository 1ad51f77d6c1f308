/*
 * Resolves an ad URL to a Google Play URL with a single GET through Networking, then reports one
 * UrlParseResult to the listener along with a hop count and the redirect chain. Both network
 * callbacks go through handleResponse, which moves to the UI thread before it reads the stored
 * request. A final redirect that is already a Play URL wins. Otherwise a 200 HTML body goes to
 * ParseWebViewUrlUtils, and other outcomes map to numeric codes. Each call to parse replaces
 * mNetRequest, which the pending callback later reads.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CFPParseUrlUtils {
    private String mOriginUrl;
    /**
     * Assigned from Networking.get's return value and read on the UI thread for the redirect
     * chain, the final URL and the hop count.
     */
    private Networking.Request mNetRequest;
    private UrlParseListener mListener;

    public interface UrlParseListener {
        void onGetGooglePlayUrl(UrlParseResult result, int times, List<String> urls);
    }

    public CFPParseUrlUtils(String plainUrl, final UrlParseListener l) {
        mOriginUrl = plainUrl;
        mListener = l;
    }

    /**
     * Every outcome passes through here. A null listener discards the result.
     */
    private void onAsyncGetGooglePlayUrlFinished(final UrlParseResult result, int times, final List<String> urls) {
        if (mListener != null) {
            mListener.onGetGooglePlayUrl(result, times, urls);
        }
    }

    public void parse() {
        // A null URL is reported at once on the caller's thread with code 8, hop count 0 and no
        // list, and no request is made.
        if (mOriginUrl == null) {
            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(8, null), 0, null);
            return;
        }

        mNetRequest = Networking.get(mOriginUrl, new Networking.HttpListener() {

            private void handleResponse(final int httpCode, final String responseString) {

                // Posting here makes the branches below run on the UI thread, whichever thread
                // delivered the response.
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With no stored request there is no redirect data, so code 7 is reported
                        // with the original URL.
                        if (mNetRequest == null) {
                            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(7, mOriginUrl), 0, null);
                            return;
                        }

                        // Copies the redirect chain into a new list. The list stays empty when the
                        // request recorded no redirects.
                        final List<String> urls = new ArrayList<String>();
                        if (mNetRequest.getRedirectedUrls() != null && !mNetRequest.getRedirectedUrls().isEmpty()) {
                            urls.addAll(mNetRequest.getRedirectedUrls());
                        }

                        final String redirectedUrl = mNetRequest.getRedirectedUrl();

                        // A Play URL reached by redirect is reported as code 0 before the HTTP
                        // status is looked at, so even an error response can end here.
                        if (Commons.isGooglePlayUrl(redirectedUrl)) {
                            Logger.i("ParseUrlUtils", "Networking redirect url = " + redirectedUrl);
                            onAsyncGetGooglePlayUrlFinished(new UrlParseResult(0, redirectedUrl), mNetRequest.getTimes(), urls);
                        } else {
                            if (httpCode == 200) {
                                // Only a 200 body that contains the literal "<html>" goes to the
                                // web-view parser. A 200 without it gives code 6.
                                if (responseString != null && responseString.contains("<html>")) {
                                    try {
                                        ParseWebViewUrlUtils p = new ParseWebViewUrlUtils(AdSdk.getContext());
                                        p.setRegisterListener(new ParseWebViewUrlUtils.onParsedUrlFinished() {
                                            @Override
                                            public void GetGooglePlayUrlFinished(UrlParseResult urlParseResult) {
                                                // Reports the request's hop count plus one, so a
                                                // request with 2 hops reports 3.
                                                onAsyncGetGooglePlayUrlFinished(urlParseResult, mNetRequest.getTimes() + 1, urls);
                                            }
                                        });
                                        p.parse(responseString, "", "", "");
                                    } catch (Exception e) {
                                        // An exception while creating or starting the parser gives
                                        // code 1 with the last redirected URL.
                                        onAsyncGetGooglePlayUrlFinished(new UrlParseResult(1, redirectedUrl), mNetRequest.getTimes(), urls);
                                    }
                                } else {
                                    onAsyncGetGooglePlayUrlFinished(new UrlParseResult(6, redirectedUrl), mNetRequest.getTimes(), urls);
                                }
                            } else {
                                // Statuses other than 200 are offset by 9000, so a 404 is reported
                                // as code 9404.
                                onAsyncGetGooglePlayUrlFinished(new UrlParseResult(httpCode + 9000, redirectedUrl), mNetRequest.getTimes(), urls);
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(int responseCode,
                                   HashMap<String, String> headers, InputStream is, String encoding, int length) {

                // The body is read only for status 200. Other codes pass null, which
                // handleResponse inspects only when the code is 200.
                String string = responseCode == 200 ? Networking.readString(is, encoding): null;

                handleResponse(responseCode, string);
            }

            @Override
            public void onError(int responseCode, InternalAdError error) {
                // Errors take the same path with a null body, so a non-200 error code ends in the
                // 9000-offset branch unless the redirect already reached a Play URL.
                handleResponse(responseCode, null);
            }
        });
    }
}
