// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the revenue
// of a shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
