// Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt here). forLoad
// holds the load rule that the ad stand-ins share: a placement is needed, and a bid must be one
// made for that placement (a test placement "TYPE#id" is placement "id").
package com.facebook.ads;

import android.text.TextUtils;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The error of a load, or null when the placement gets an ad. */
    static AdError forLoad(String placementId, String bid) {
        if (TextUtils.isEmpty(placementId)) {
            return new AdError(1001, "placement id is empty");
        }
        String own = placementId.substring(placementId.indexOf('#') + 1);
        if (!TextUtils.isEmpty(bid) && !bid.startsWith(own + ":")) {
            return new AdError(1002, "the bid was made for another placement");
        }
        return null;
    }
}
