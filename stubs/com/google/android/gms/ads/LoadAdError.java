// Stand-in for Google Mobile Ads' LoadAdError (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The unit id is empty. */
    public static final int INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
