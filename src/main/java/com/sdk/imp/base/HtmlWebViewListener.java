/*
 * Callbacks for a BaseHtmlWebView's load, failure, click, collapse and urls.
 */
package com.sdk.imp.base;

import android.net.Uri;

public interface HtmlWebViewListener {
    void onLoaded(BaseHtmlWebView webView);

    void onFailed(int errorCode);

    void onClicked();

    void onCollapsed();

    void handleClick(Uri uri);
}
