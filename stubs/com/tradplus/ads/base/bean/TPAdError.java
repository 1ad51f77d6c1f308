// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): the error of a failed load or
// show, a code and a message.
package com.tradplus.ads.base.bean;

public class TPAdError {
    private final int errorCode;
    private final String errorMsg;

    /** An error known by its code alone, given as text. */
    public TPAdError(String errorCode) {
        this(Integer.parseInt(errorCode), "Error " + errorCode);
    }

    public TPAdError(int errorCode, String errorMsg) {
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
