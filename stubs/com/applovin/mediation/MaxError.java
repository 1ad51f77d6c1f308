// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the error
// of a failed load or show.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();

    /** The networks tried for a failed load; null when none was tried. */
    MaxAdWaterfallInfo getWaterfall();
}
