/*
 * Wraps the list of ads that an AppLoader run passes to onLoadSuccess.
 */
package com.sdk.imp.internal.loader;

import java.util.List;

public class MarketResponse {
    private final List<Ad> mAds;

    public MarketResponse(List<Ad> ads) {
        mAds = ads;
    }

    public List<Ad> ads() {
        return mAds;
    }
}
