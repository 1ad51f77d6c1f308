/*
 * Loads and manages one bidding banner for the exchange SDK and forwards its events to the Unity
 * handler from the base class. loadBannerImpl replaces any earlier view, wires a listener and
 * starts loading. The listener passes the loaded view back through the query callback and reports
 * bidding, load, impression, paid and click events. Visibility changes pause or resume the current
 * view, and destroyInternalImpl releases it.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;
import android.view.View;

import com.sdk.api.BannerView;
import com.unity3d.ads.plugins.IAdNotifier;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

/**
    adx banner ad client

 */
public class AdxBannerClient extends BaseBannerClient implements IAdNotifier {

    private BannerView mBannerView;
    private String mUnitId;

    public AdxBannerClient(UnityBannerCallback2 callback2){
        super(AdxCfg.sPlatform,callback2);
    }

    @Override
    protected void loadBannerImpl(final Activity activity, final String unitId, int adWidth, int adHeight, int position, final QueryCallback<View> callback){
        // Stored so that listener callbacks report the unit of the most recent load.
        mUnitId = unitId;

        // Only one BannerView is kept per client, so the previous one is destroyed before it is
        // replaced.
        if (mBannerView != null) {
            mBannerView.destroy();
        }

        mBannerView = new BannerView(activity);

        // bidding request mode
        mBannerView.setRequestMode(2);
        mBannerView.setNeedPrepareView(true);
        mBannerView.setPosId(unitId);
        mBannerView.setBannerAdListener(new BannerView.BannerListener() {

            @Override
            public void onBannerPrepared(BannerView bannerview) {
            }

            @Override
            public void onBannerImpression(BannerView bannerview) {
                mUnityHandler.OnAdImpression(unitId);
                // The price is scaled by 1000 and truncated by the long cast: 0.0025 becomes 2.5
                // and is reported as 2.
                float pricePerMilli = bannerview.getPrice() * 1000;
                mUnityHandler.OnAdPaid(mUnitId,new AdValue((long) pricePerMilli));

            }

            @Override
            public void onBannerLoaded(BannerView bannerview, int amount) {
                // The view goes back to the base class before the bidding and load events, which
                // both carry the same price.
                callback.onResult(bannerview);

                float price = bannerview.getPrice();

                mUnityHandler.OnAdBiddingSuccess(mUnitId, new RevenueAd(price));
                mUnityHandler.OnAdLoaded(mUnitId, new RevenueAd(price));

            }

            @Override
            public void onBannerFailed(BannerView bannerview, int error) {
                // A failure is reported twice, as a bidding failure and a load failure, with the
                // SDK error code and no message.
                mUnityHandler.OnAdBiddingFailure(mUnitId, ErrorClient.create(error,null));
                mUnityHandler.OnAdFailedToLoad(mUnitId, ErrorClient.create(error,null));

            }

            @Override
            public void onBannerClicked(BannerView bannerview) {

                mUnityHandler.OnAdClicked(unitId);

            }

        });

        // 加载广告
        mBannerView.loadAd();

    }

    @Override
    protected void destroyInternalImpl(String unitId){
        if (mBannerView != null) {
            mBannerView.destroy();
            // Cleared so that shown and hidden calls do nothing until the next load.
            mBannerView = null;
        }
    }

    @Override
    protected void onBannerShown(String unitId) {
        if (mBannerView != null) {
            mBannerView.onResume();
        }
    }

    @Override
    protected void onBannerHidden(String unitId) {
        if (mBannerView != null) {
            mBannerView.onPause();
        }
    }

    @Override
    public void notifyLoss(String unitId) {
    }

    @Override
    public void notifyWin(String unitId) {
    }

}
