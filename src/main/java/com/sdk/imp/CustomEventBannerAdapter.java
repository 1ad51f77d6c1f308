/*
 * Builds the view for one banner creative and passes its load, failure, click and url events to a
 * Listener. loadAd chooses the view by mIsMraid. For MRAID it puts an MraidWebView, filling a new
 * FrameLayout, into MraidBridge.load together with that container and the markup. Otherwise it
 * initializes an HtmlBannerWebView with this adapter as its listener and gives it the markup. In
 * both cases the adapter is the CustomEventBannerListener, so each callback it gets goes on to
 * mListener, except collapse, which Listener does not declare.
 */
package com.sdk.imp;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sdk.imp.base.CustomEventBanner;
import com.sdk.imp.base.HtmlBannerWebView;
import com.sdk.imp.base.mraid.MraidBridge;

/**
 * Renders one banner creative: an HtmlBannerWebView, or for MRAID a FrameLayout holding an
 * MraidWebView, and passes its events on.
 */
public class CustomEventBannerAdapter implements CustomEventBanner.CustomEventBannerListener {
    private final Context mContext;
    private final Listener mListener;
    private final String mHtml;
    private final boolean mIsMraid;

    public CustomEventBannerAdapter(Context context, Listener listener, String html, boolean isMraid, String posId) {
        mContext = context;
        mListener = listener;
        mHtml = html;
        mIsMraid = isMraid;
    }

    /**
     * Each call builds a fresh view and returns nothing, so the caller learns the outcome only
     * through the Listener callbacks.
     */
    public void loadAd() {
        if (mIsMraid) {
            FrameLayout container = new FrameLayout(mContext);
            MraidBridge.MraidWebView view = new MraidBridge.MraidWebView(mContext);
            // MATCH_PARENT in both directions makes the web view take whatever size the container
            // is given.
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            MraidBridge.load(view, container, mHtml, this);
        } else {
            HtmlBannerWebView view = new HtmlBannerWebView(mContext);
            view.init(this);
            view.loadHtmlResponse(mHtml);
        }
    }

    @Override
    public void onBannerLoaded(View view) {
        mListener.onBannerLoaded(view);
    }

    @Override
    public void onBannerFailed(int errorCode) {
        mListener.onBannerFailed(errorCode);
    }

    @Override
    public void onBannerClicked() {
        mListener.onBannerClicked();
    }

    @Override
    public void onBannerCollapsed() {
    }

    @Override
    public void handleClick(Uri uri) {
        mListener.handleClick(uri);
    }

    public interface Listener {
        void handleClick(Uri uri);

        void onBannerClicked();

        void onBannerFailed(int errorCode);

        void onBannerLoaded(View view);
    }
}
