package com.sdk.imp;

/**
 * What a VAST ad's host hears from its VastAgent, on the UI thread.
 */
public interface FeedItemProxyListener {
    void onVideoComplete();

    void onLearnMoreClick();

    void onViewShow();
}
