/*
 * A WebView for HTML banners that builds a bridge pointing back at itself, so window attachment
 * and focus changes are reported into the page. It also routes page events from its client to a
 * banner listener. init must be called after construction to install that client. It passes an
 * adapter that forwards each load, fail, click, collapse and click-URI event unchanged to the
 * listener. The view also carries an image-load flag, which the client sets back to false whenever
 * one is created.
 */
package com.sdk.imp.base;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class HtmlBannerWebView extends BaseHtmlWebView {

    public boolean isImgLoadSuccess = false;

    private HtmlBannerBridge mHtmlBannerBridge;

    private Context mContext;

    public HtmlBannerWebView(Context context) {
        super(context);
        this.mContext = context;
        mHtmlBannerBridge = new HtmlBannerBridge(this);
    }

    public void init(CustomEventBanner.CustomEventBannerListener listener) {
        // The client is installed after the base init. Each init call creates a new client, which
        // resets isImgLoadSuccess to false.
        super.init();
        (this).setWebViewClient(new HtmlWebViewClient(new HtmlBannerWebViewListener(listener), this.mContext, this));
    }

    public boolean isImgLoadSuccess() {
        return isImgLoadSuccess;
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            Log.e("HtmlBannerBridge", "onAttachedToWindow= ");
            if(mHtmlBannerBridge != null){
                mHtmlBannerBridge.notifyViewability(true);
            }
            // Exceptions from the bridge or the super call are caught and ignored here and in
            // onWindowFocusChanged.
            super.onAttachedToWindow();
        } catch (Exception e) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            Log.e("HtmlBannerBridge", "onWindowFocusChanged  hasWindowFocus = " + hasWindowFocus);
            if(mHtmlBannerBridge != null){
                // Window focus drives setState, so losing focus sends htmlbridge.setState(false)
                // into the page even while the view stays attached.
                mHtmlBannerBridge.notifyViewState(hasWindowFocus);
            }
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (Exception e) {

        }
    }

    public void setIsImgLoadSuccess(boolean isImgLoadSuccess) {
        this.isImgLoadSuccess = isImgLoadSuccess;
    }

    static class HtmlBannerWebViewListener implements HtmlWebViewListener {
        private final CustomEventBanner.CustomEventBannerListener mCustomEventBannerListener;

        public HtmlBannerWebViewListener(final CustomEventBanner.CustomEventBannerListener bannerListener) {
            this.mCustomEventBannerListener = bannerListener;
        }

        @Override
        public void onLoaded(final BaseHtmlWebView webView) {
            mCustomEventBannerListener.onBannerLoaded(webView);
        }

        @Override
        public void onFailed(final int errorCode) {
            mCustomEventBannerListener.onBannerFailed(errorCode);
        }

        @Override
        public void onClicked() {
            mCustomEventBannerListener.onBannerClicked();
        }

        @Override
        public void onCollapsed() {
            mCustomEventBannerListener.onBannerCollapsed();

        }

        @Override
        public void handleClick(Uri uri) {
            mCustomEventBannerListener.handleClick(uri);
        }
    }

}
