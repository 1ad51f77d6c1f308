// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the events
// of a banner view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
