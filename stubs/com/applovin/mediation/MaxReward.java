// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the reward
// of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
