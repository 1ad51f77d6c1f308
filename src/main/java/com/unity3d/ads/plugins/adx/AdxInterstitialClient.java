/*
 * Loads and shows a bidding interstitial through the exchange SDK and relays its events to the
 * Unity handler. loadImpl builds a fresh ad, registers a listener and starts loading. onAdLoaded
 * stores the bid price in mPrice, which onAdDisplayed later turns into the paid value. showImpl
 * and isReady act on the ad created by the last load.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;

import com.sdk.api.InterstitialAd;
import com.sdk.api.InterstitialAdListener;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

/**

    adx interstitial ad client

 */
public class AdxInterstitialClient extends BaseInterstitialClient implements IAdNotifier {

    private InterstitialAd   mInterstitialAd;
    /**
     * Bid price of the last loaded ad, read on display for the paid event.
     */
    private float            mPrice;

    public AdxInterstitialClient(UnityFullScreenCallback2 callback2){
        super(AdxCfg.sPlatform,callback2);
    }

    @Override
    public boolean isReady(String unitId){
        return (mInterstitialAd != null) && (mInterstitialAd.isReady());
    }

    @Override
    protected void loadImpl(final Activity activity, final String unitId){
        mInterstitialAd = new InterstitialAd(activity, unitId);
        // Captured so that onAdLoaded reads the price from the ad that fired, even if a later load
        // has replaced the field.
        final InterstitialAd ad = mInterstitialAd;

        // 开启竞价模式
        mInterstitialAd.setRequestMode(2);
        mInterstitialAd.setBannerNeedPrepareView(true);

        mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener(){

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

                // Scaled by 1000 and truncated: a price of 0.004 gives 4.0 and is reported as 4.
                float pricePerMilli = mPrice *1000 ;
                mUnityHandler.OnAdPaid(unitId,new AdValue((long) pricePerMilli));
            }

            @Override
            public void onAdLoaded() {
                mPrice = ad.getPrice();

                // Bidding success and load are reported in that order, with the same price.
                mUnityHandler.OnAdBiddingSuccess(unitId, new RevenueAd(mPrice));
                mUnityHandler.OnAdLoaded(unitId, new RevenueAd(mPrice));

            }

            @Override
            public void onAdLoadFailed(int error) {
                // A load failure sends the SDK error code, with no message, as both a bidding
                // failure and a load failure.
                mUnityHandler.OnAdBiddingFailure(unitId, ErrorClient.create(error,null));
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(error,null));

            }

        });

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
            // Only the reference is dropped, so isReady then returns false and showImpl does
            // nothing.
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
