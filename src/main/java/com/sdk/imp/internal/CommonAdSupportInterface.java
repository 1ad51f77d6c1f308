package com.sdk.imp.internal;

import com.sdk.imp.internal.loader.Ad;

/**
 * An ad view that can show an ad handed to it instead of requesting one.
 */
public interface CommonAdSupportInterface {
    void loadCommonAd();

    void setCommonRawAd(Ad ad);
}
