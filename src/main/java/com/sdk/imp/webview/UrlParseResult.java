package com.sdk.imp.webview;

/**
 * Where a click url leads: code 0 with the store url found; otherwise why not (1 page error, 5 no
 * store url in time, 6 no page, 7 no request, 8 no url, 9000 + the HTTP status) with the last url.
 */
public class UrlParseResult {
    private final int mCode;
    private final String mUrl;

    public UrlParseResult(int code, String url) {
        mCode = code;
        mUrl = url;
    }

    public int getCode() {
        return mCode;
    }

    public String getUrl() {
        return mUrl;
    }
}
