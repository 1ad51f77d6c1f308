/*
 * A WebViewClient that intercepts each URL the banner page asks to load and hands it to a
 * UrlHandler limited to a fixed set of actions, reporting results to the listener. A handler
 * success counts as a click only when the WebView flags a user click. That flag is then reset, so
 * later URLs do not count as clicks. The custom-scheme listener maps close, fail-load and
 * finish-load to collapse, failure code 122 and loaded.
 */
package com.sdk.imp.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.EnumSet;

class HtmlWebViewClient extends WebViewClient {

    private final EnumSet<UrlAction> SUPPORTED_URL_ACTIONS = EnumSet.of(UrlAction.HANDLE_US_SCHEME, UrlAction.IGNORE_ABOUT_SCHEME,
            UrlAction.OPEN_APP_MARKET, UrlAction.OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER,
            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.US_DEEP_LINK,
            UrlAction.FOLLOW_DEEP_LINK);


    private HtmlWebViewListener mHtmlWebViewListener;
    private BaseHtmlWebView mHtmlWebView;
    private Context mContext;

    HtmlWebViewClient(HtmlWebViewListener mHtmlWebViewListener, Context context, BaseHtmlWebView baseHtmlWebView) {
        this.mHtmlWebViewListener = mHtmlWebViewListener;
        this.mHtmlWebView = baseHtmlWebView;
        if(baseHtmlWebView instanceof HtmlBannerWebView){
            ((HtmlBannerWebView)baseHtmlWebView).setIsImgLoadSuccess(false);
        }
        this.mContext = context;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        new UrlHandler.Builder().withSupportedUrlActions(SUPPORTED_URL_ACTIONS).withResultActions(new UrlHandler.ResultActions() {
            @Override
            public void urlHandlingFailed(final String url, final UrlAction lastFailedUrlAction) {
                mHtmlWebViewListener.onFailed(122);
            }

            @Override
            public void urlHandlingSucceeded(final String url, final UrlAction urlAction) {

                // Resetting the flag right after onClicked keeps a later URL from firing a second
                // click, since wasClicked then returns false.
                if(mHtmlWebView.wasClicked()) {
                    mHtmlWebViewListener.onClicked();
                    //点击后修改状态
                    mHtmlWebView.onResetUserClick();

                    try {
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            String scheme = uri.getScheme();
                            if ("mobdeeplink".equals(scheme)) {
                                mHtmlWebViewListener.handleClick(uri);
                            }
                        }
                    } catch (Exception e) {
                    }

                }

            }
        }).withUsSchemeListener(new UrlHandler.SchemeListener() {
            @Override
            public void onClose() {
                mHtmlWebViewListener.onCollapsed();
            }

            @Override
            public void onFailLoad() {
                mHtmlWebViewListener.onFailed(122);
            }

            @Override
            public void onFinishLoad() {
                mHtmlWebViewListener.onLoaded(mHtmlWebView);
            }
        }).build().handleUrl(mContext, url, mHtmlWebView.wasClicked());
        // Returning true stops the WebView from loading the URL itself, so what happens is left
        // entirely to the UrlHandler.
        return true;
    }
}
