/*
 * Runs html in an off-screen WebView with JavaScript on and records each url it navigates to. The
 * first store url ends the search with code 0; otherwise, after TIMEOUT_MS, the timeout runnable
 * ends it with code 5 and the last url seen, or null when the page never navigated. finish()
 * destroys the web view and calls the listener, and mDone is never reset, so each instance handles
 * only one parse().
 */
package com.sdk.imp.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.utils.Commons;

/**
 * Finds the store page that an html page (a script or meta redirect) leads to: runs it in a hidden
 * web view and watches where it goes, for at most TIMEOUT_MS. Used on the UI thread.
 */
public class ParseWebViewUrlUtils {
    /**
     * Ten seconds, counted from parse(), whatever the page does.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface onParsedUrlFinished {
        void GetGooglePlayUrlFinished(UrlParseResult result);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onParsedUrlFinished mListener;
    private WebView mWebView;
    private String mLastUrl;
    private boolean mDone;

    public ParseWebViewUrlUtils(Context context) {
        mContext = context;
    }

    public void setRegisterListener(onParsedUrlFinished listener) {
        mListener = listener;
    }

    /**
     * baseUrl, mimeType and encoding may be empty.
     */
    public void parse(String html, String baseUrl, String mimeType, String encoding) {
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mLastUrl = url;
                if (Commons.isGooglePlayUrl(url)) {
                    finish(new UrlParseResult(0, url));
                    return true;
                }
                return false;
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(new UrlParseResult(5, mLastUrl));
            }
        }, TIMEOUT_MS);
        // An empty base url becomes null, and an empty mime type or encoding falls back to
        // text/html or utf-8.
        mWebView.loadDataWithBaseURL(TextUtils.isEmpty(baseUrl) ? null : baseUrl, html,
                TextUtils.isEmpty(mimeType) ? "text/html" : mimeType, TextUtils.isEmpty(encoding) ? "utf-8" : encoding, null);
    }

    /**
     * mDone makes the timeout and a late store url race harmlessly: whichever comes second is
     * dropped. Removing all callbacks also cancels the pending timeout.
     */
    private void finish(UrlParseResult result) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        if (mListener != null) {
            mListener.GetGooglePlayUrlFinished(result);
        }
    }
}
