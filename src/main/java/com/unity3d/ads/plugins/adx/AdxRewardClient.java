/*
 * Runs a bidding rewarded ad through the exchange SDK's interstitial type and relays its events to
 * the Unity handler. loadImpl builds a fresh ad, registers a listener and starts loading.
 * onAdLoaded stores the bid price, and onAdDisplayed reports the impression, the paid value and
 * the reward together. showImpl and isReady use the ad from the last load.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;

import com.sdk.api.InterstitialAd;
import com.sdk.api.InterstitialAdListener;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.reward.BaseRewardClient;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

/**

    adx reward ad client

 */
public class AdxRewardClient extends BaseRewardClient implements IAdNotifier {

    private InterstitialAd mInterstitialAd;
    /**
     * Starts at 0 and is overwritten by each successful load.
     */
    private float mPrice = 0;

    public AdxRewardClient(UnityFullScreenCallback2 callback2) {
        super(AdxCfg.sPlatform,callback2);
    }

    @Override
    public boolean isReady(String unitId){
        return (mInterstitialAd != null) && (mInterstitialAd.isReady());
    }

    @Override
    protected void loadImpl(final Activity activity, final String unitId){
        mInterstitialAd = new InterstitialAd(activity,unitId);
        // Captured so that the price is read from the ad whose listener fired.
        final InterstitialAd ad = mInterstitialAd;

        // 开启竞价模式
        mInterstitialAd.setRequestMode(2);
        mInterstitialAd.setBannerNeedPrepareView(true);

        mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

            @Override
            public void onAdDismissed() {
                mUnityHandler.OnAdClosed(unitId);
            }

            @Override
            public void onAdClicked() {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onAdDisplayed() {
                mUnityHandler.OnAdImpression(unitId);

                // The price is scaled by 1000 and truncated: 0.0025 gives 2.5 and is reported as
                // 2.
                float pricePerMilli = mPrice * 1000;
                mUnityHandler.OnAdPaid(unitId,new AdValue((long) pricePerMilli));

                // A default Reward is granted on display rather than on dismissal, so closing the
                // ad early still earns the reward.
                mUnityHandler.OnUserEarnedReward(unitId,new Reward());

            }

            @Override
            public void onAdLoaded() {
                // Read on load so that the later display event can report it.
                mPrice = ad.getPrice();

                mUnityHandler.OnAdBiddingSuccess(unitId,new RevenueAd(mPrice));
                mUnityHandler.OnAdLoaded(unitId,new RevenueAd(mPrice));

            }

            @Override
            public void onAdLoadFailed(int error) {
                // Each failure is reported as both a bidding failure and a load failure, carrying
                // the SDK error code.
                mUnityHandler.OnAdBiddingFailure(unitId,ErrorClient.create(error,null));
                mUnityHandler.OnAdFailedToLoad(unitId,ErrorClient.create(error,null));
            }

        });

        // 加载广告
        mInterstitialAd.loadAd();

    }

    @Override
    protected void showImpl(Activity activity, String unitId){
        if (mInterstitialAd != null) {
            mInterstitialAd.showAd();
        }
    }

    @Override
    protected void destroyInternalImpl(String unitId){
        if(mInterstitialAd != null) {
            // Dropping the reference makes isReady return false and showImpl do nothing until the
            // next load.
            mInterstitialAd = null;
        }
    }

    @Override
    public void notifyLoss(String unitId) {
    }

    @Override
    public void notifyWin(String unitId) {
    }

}
