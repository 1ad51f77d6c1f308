// Part of the AppLovin MAX stand-in (an ad service, not rebuilt here): the ad that a load of the
// stand-in delivers, its own house ad for the unit asked, at a fixed price.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.concurrent.atomic.AtomicInteger;

class StandInAd implements MaxAd {
    static final String NETWORK_NAME = "AppLovin";
    /** The house ad's price per impression in USD (2.0 eCPM). */
    static final double REVENUE = 0.002;
    private static final AtomicInteger sCreatives = new AtomicInteger();

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId = "house-" + sCreatives.incrementAndGet();
    String placement;

    StandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getDspId() {
        return null;
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + ", " + adUnitId + ", " + creativeId + "}";
    }
}
