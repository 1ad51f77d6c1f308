package com.sdk.imp.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sdk.api.Const;

/**
 * A web view for a creative that records whether the user has touched it since the last reset.
 */
public class BaseHtmlWebView extends WebView {
    private boolean mClicked;

    public BaseHtmlWebView(Context context) {
        super(context);
    }

    public void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the creative's markup; relative links resolve against the exchange's Const.BASE_URL.
     */
    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(TextUtils.isEmpty(Const.BASE_URL) ? null : Const.BASE_URL, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mClicked = true;
        }
        return super.onTouchEvent(event);
    }

    public boolean wasClicked() {
        return mClicked;
    }

    public void onResetUserClick() {
        mClicked = false;
    }
}
