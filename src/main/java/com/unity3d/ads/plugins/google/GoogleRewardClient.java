/*
 * Loads and shows AdMob rewarded ads for the plugin's reward base class. It relays their events,
 * revenue and earned reward to mUnityHandler under the unit id. The rewardedAd field links the
 * steps: the load callback fills it, isReady checks it, show consumes and clears it, and destroy
 * drops it. At show time a reward listener turns the earned item's type and amount into the
 * plugin's Reward.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.reward.BaseRewardClient;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

public class GoogleRewardClient extends BaseRewardClient {

    /**
     * Holds at most one loaded ad, and a second completed load overwrites the first.
     */
    private RewardedAd rewardedAd;

    public GoogleRewardClient(UnityRewardCallback2 callback) {
        super(GoogleCfg.sPlatform, callback);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        rewardedAd = null;
    }

    @Override
    public boolean isReady(String unitId) {
        return rewardedAd != null;
    }

    @Override
    protected void loadImpl(Activity activity, String unitId) {
        // The load is asynchronous. A failure only reports the error code and message and leaves
        // the field as it was.
        RewardedAd.load(activity, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(loadAdError.getCode(), loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                GoogleRewardClient.this.rewardedAd = rewardedAd;

                // Revenue and full-screen callbacks are set before OnAdLoaded is sent, so a show
                // started from that notification reports everything.
                rewardedAd.setOnPaidEventListener(adValue -> {
                    mUnityHandler.OnAdPaid(unitId, new com.unity3d.ads.plugins.base.AdValue(adValue.getValueMicros(), adValue.getCurrencyCode()));
                });

                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdClicked() {
                        mUnityHandler.OnAdClicked(unitId);
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mUnityHandler.OnAdClosed(unitId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(adError.getCode(), adError.getMessage()));
                    }

                    @Override
                    public void onAdImpression() {
                        mUnityHandler.OnAdImpression(unitId);
                    }

                    // Left empty, so the open event is not passed on to the handler.
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
                mUnityHandler.OnAdLoaded(unitId, MediationAd.create());
            }
        });
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        if (rewardedAd == null) {
            // Showing before a load completes, or after the ad was consumed, reports code -1
            // rather than throwing.
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "reward ad is null"));
            return;
        }

        // The reward listener fires separately from dismissal. For example, an item of type
        // "coins" with amount 10 reaches the handler as Reward("coins", 10).
        rewardedAd.show(activity, rewardItem -> {
            mUnityHandler.OnUserEarnedReward(unitId, new Reward(rewardItem.getType(), rewardItem.getAmount()));
        });
        // An ad shows once: dropped, so isReady turns false until the next load.
        rewardedAd = null;
    }
}
