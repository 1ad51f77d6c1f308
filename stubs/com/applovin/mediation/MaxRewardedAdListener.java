// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the events
// of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
