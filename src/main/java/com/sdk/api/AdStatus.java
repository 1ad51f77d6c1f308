package com.sdk.api;

/**
 * The status stored with an ad: an abandoned ad is never served again.
 */
public enum AdStatus {
    ABANDON(2);

    public final int mValue;

    AdStatus(int value) {
        mValue = value;
    }
}
