package com.sdk.imp.base.mraid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.imp.base.BaseHtmlWebView;
import com.sdk.imp.base.CustomEventBanner;
import com.sdk.imp.base.UrlAction;
import com.sdk.imp.base.UrlHandler;

import java.util.EnumSet;

/**
 * Runs an MRAID creative: the page gets a small mraid object (state, viewable, ready event, open,
 * close), loads in an MraidWebView, and mraid.open or a click opens the url.
 */
public class MraidBridge {
    /**
     * A ready listener runs through setTimeout as soon as it is added, and nothing else ever fires
     * events. State and viewability always return fixed answers.
     */
    private static final String MRAID_JS = "<script>window.mraid={_l:{},getVersion:function(){return '2.0'},"
            + "getState:function(){return 'default'},isViewable:function(){return true},"
            + "addEventListener:function(e,f){(this._l[e]=this._l[e]||[]).push(f);if(e=='ready')setTimeout(f,0)},"
            + "removeEventListener:function(e,f){var l=this._l[e]||[];if(l.indexOf(f)>=0)l.splice(l.indexOf(f),1)},"
            + "open:function(u){location.href=u},close:function(){location.href='mobsdk://close'}};</script>";

    /**
     * Loads html as an MRAID creative into view and reports to listener.
     */
    public static void load(final MraidWebView view, final View container, String html,
                            final CustomEventBanner.CustomEventBannerListener listener) {
        view.init();
        view.mListener = listener;
        view.setWebViewClient(new WebViewClient() {
            // onPageFinished can fire more than once for one page, so this flag limits
            // onBannerLoaded to the first time.
            private boolean mLoaded;

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (!mLoaded) {
                    mLoaded = true;
                    listener.onBannerLoaded(container);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("mobsdk://close")) {
                    listener.onBannerCollapsed();
                } else {
                    view.mraidPerformClick(url);
                }
                // Returning true stops the WebView from navigating itself, so the creative stays
                // loaded.
                return true;
            }
        });
        view.loadHtmlResponse(MRAID_JS + html);
    }

    public static class MraidWebView extends BaseHtmlWebView {
        private CustomEventBanner.CustomEventBannerListener mListener;

        public MraidWebView(Context context) {
            super(context);
        }

        /**
         * Opens url as the user's click on the creative.
         */
        public void mraidPerformClick(String url) {
            if (mListener != null) {
                mListener.onBannerClicked();
            }
            // EnumSet.range takes the constants from OPEN_APP_MARKET to FOLLOW_DEEP_LINK in
            // declared order, so reordering UrlAction changes the handled actions.
            new UrlHandler.Builder().withSupportedUrlActions(EnumSet.range(UrlAction.OPEN_APP_MARKET, UrlAction.FOLLOW_DEEP_LINK))
                    .build().handleUrl(getContext(), url, true);
        }
    }
}
