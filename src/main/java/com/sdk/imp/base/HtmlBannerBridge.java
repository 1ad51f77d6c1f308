package com.sdk.imp.base;

import android.util.Log;

public class HtmlBannerBridge {

    private HtmlBannerWebView mHtmlBannerWebView;

    public HtmlBannerBridge(HtmlBannerWebView htmlBannerWebView) {
        this.mHtmlBannerWebView = htmlBannerWebView;
    }

    /**
     * Runs the script by loading a "javascript:" URL. Does nothing when no view is attached, and
     * any exception from loadUrl is dropped.
     */
    void injectJavaScript(String paramString) {
        if (this.mHtmlBannerWebView == null) {
            Log.e("HtmlBannerBridge", "Attempted to inject Javascript into H5 WebView while was not attached:\n\t" + paramString);
            return;
        }
        try {
            Log.e("HtmlBannerBridge", "Injecting Javascript into H5 WebView:" + paramString);
            (this.mHtmlBannerWebView).loadUrl("javascript:" + paramString);
        } catch (Exception localException) {
            return;
        }
    }

    void notifyViewState(boolean paramBoolean) {
        // The boolean is concatenated as a literal, so true gives "htmlbridge.setState(true)".
        injectJavaScript("htmlbridge.setState(" + paramBoolean + ")");
    }

    void notifyViewability(boolean paramBoolean) {
        injectJavaScript("htmlbridge.setIsViewable(" + paramBoolean + ")");
    }


}
