package com.sdk.imp.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The landing page's web view.
 */
public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the page timers a paused web view stopped, and forgets SSL errors the user allowed.
     */
    public void resumeTimersAndClearSsl() {
        resumeTimers();
        clearSslPreferences();
    }
}
