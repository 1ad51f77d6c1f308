// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): an ad
// that a MAX load delivered.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getNetworkPlacement();

    /** The placement given to showAd; null before the ad is shown. */
    String getPlacement();

    String getCreativeId();

    String getDspId();

    String getDspName();

    /** Revenue of one impression in USD. */
    double getRevenue();
}
