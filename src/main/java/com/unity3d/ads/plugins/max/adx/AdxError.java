package com.unity3d.ads.plugins.max.adx;

/**
 * Why an Adx ad failed to load or show: the network's error code and message.
 */
public class AdxError {
    private final int errorCode;
    private final String errorMsg;

    public AdxError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
