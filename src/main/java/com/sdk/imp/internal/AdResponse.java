package com.sdk.imp.internal;

import com.sdk.imp.internal.loader.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an ad request: the ads, or an error code (0 with ads).
 */
public class AdResponse {
    private final List<Ad> mAds;
    private final int mErrorCode;

    public AdResponse(int errorCode) {
        mAds = new ArrayList<>();
        mErrorCode = errorCode;
    }

    public AdResponse(List<Ad> ads) {
        mAds = ads;
        mErrorCode = 0;
    }

    public List<Ad> getAds() {
        return mAds;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
