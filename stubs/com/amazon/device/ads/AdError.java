// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): why a
// bid failed.
package com.amazon.device.ads;

public class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
