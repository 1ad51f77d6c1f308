/*
 * Pushes view state into the page: each notification becomes a call on a page-side htmlbridge
 * object, loaded as a javascript: URL through the attached banner WebView.
 */
package com.sdk.imp.base;

import android.util.Log;

public class HtmlBannerBridge {

    private HtmlBannerWebView mHtmlBannerWebView;

    public HtmlBannerBridge(HtmlBannerWebView htmlBannerWebView) {
        this.mHtmlBannerWebView = htmlBannerWebView;
    }

    /**
     * With no WebView attached, the script is only logged and dropped. Any exception from loadUrl
     * is swallowed, so the caller never learns of a failure.
     */
    void injectJavaScript(String javaScript) {
        if (this.mHtmlBannerWebView == null) {
            Log.e("HtmlBannerBridge", "Attempted to inject Javascript into H5 WebView while was not attached:\n\t" + javaScript);
            return;
        }
        try {
            Log.e("HtmlBannerBridge", "Injecting Javascript into H5 WebView:" + javaScript);
            (this.mHtmlBannerWebView).loadUrl("javascript:" + javaScript);
        } catch (Exception e) {
            return;
        }
    }

    void notifyViewState(boolean state) {
        injectJavaScript("htmlbridge.setState(" + state + ")");
    }

    void notifyViewability(boolean viewable) {
        injectJavaScript("htmlbridge.setIsViewable(" + viewable + ")");
    }


}
