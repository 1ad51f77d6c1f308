/*
 * Gives the tests a platform whose clients answer at once, on the calling thread, with fixed
 * values, so InitializerTest can check how Initializer and the base client classes route each
 * callback. createClientImpl picks the client by type, and each client reports through the
 * mUnityHandler it inherits. initialize records its thread and reports twice: first whether the
 * app key is non-empty, then the opposite.
 */
package com.unity3d.ads.plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.interstitial.BaseInterstitialClient;
import com.unity3d.ads.plugins.reward.BaseSingleRewardClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

/**
 * A platform for the tests, package-private and made by class name as the game makes the real
 * ones. Its network fills every unit except those named "nofill..." and reports its init twice.
 */
class FakeInitializer extends Initializer {
    /**
     * Shared by all three clients, so their log names carry Fake, as in Banner_Fake_b1.
     */
    static final Platform PLATFORM = new Platform(1, "Fake");
    /**
     * Volatile because it is written on whatever thread Initializer runs initialize on and read by
     * the test thread; InitializerTest clears it to see whether initialize ran.
     */
    static volatile Thread initializeThread;

    @Override
    public Platform Platform() {
        return PLATFORM;
    }

    @Override
    protected IAdClient createClientImpl(int type, IUnityCallback callback) {
        // Each cast assumes Initializer passes the callback type that matches the ad type; any
        // other type gives null, which InitializerTest checks for type 3.
        switch (type) {
            case 0:
                return new Banner((UnityBannerCallback2) callback);
            case 1:
                return new Interstitial((UnityInterstitialCallback2) callback);
            case 2:
                return new Rewarded((UnityRewardCallback2) callback);
            default:
                return null;
        }
    }

    @Override
    protected void initialize(Activity activity, String appKey, InitializedCallback callback) {
        initializeThread = Thread.currentThread();
        // Reports true and then false for a non-empty key; the tests expect the game to hear only
        // the first.
        callback.OnInitialized(!TextUtils.isEmpty(appKey));
        callback.OnInitialized(TextUtils.isEmpty(appKey));
    }

    private static boolean fills(String unitId) {
        // Every unit fills unless its id starts with nofill.
        return !unitId.startsWith("nofill");
    }

    static class Banner extends BaseBannerClient {
        Banner(UnityBannerCallback2 callback) {
            super(PLATFORM, callback);
        }

        @Override
        protected void loadBannerImpl(Activity activity, String adId, int width, int height, int gravity,
                                      QueryCallback<View> queryCallback) {
            // On no fill a null view is passed on and no OnAdLoaded is sent; with fill, the
            // revenue 1.5 reaches the game as ecpm 1.5.
            queryCallback.onResult(fills(adId) ? new View(activity) : null);
            if (fills(adId)) {
                mUnityHandler.OnAdLoaded(adId, new RevenueAd(1.5));
            }
        }

        @Override
        protected void onBannerShown(String adId) {
            mUnityHandler.OnAdImpression(adId);
            // AdValue(1500) without a currency reaches the game as OnAdPaid(b1,1500,USD,null), so
            // the tests expect USD by default.
            mUnityHandler.OnAdPaid(adId, new AdValue(1500));
        }

        @Override
        protected void onBannerHidden(String adId) {
        }

        @Override
        protected void destroyInternalImpl(String adId) {
        }
    }

    static class Interstitial extends BaseInterstitialClient {
        /**
         * Whether the last load filled; one flag serves every unit id of this client.
         */
        private boolean ready;

        Interstitial(UnityInterstitialCallback2 callback) {
            super(PLATFORM, callback);
        }

        @Override
        protected void loadImpl(Activity currentActivity, String unitId) {
            // A nofill id fails with code 3 and the message no fill, and leaves the client not
            // ready.
            ready = fills(unitId);
            if (ready) {
                mUnityHandler.OnAdLoaded(unitId, new RevenueAd(2.5));
            } else {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(3, "no fill"));
            }
        }

        @Override
        public boolean isReady(String unitId) {
            return ready;
        }

        @Override
        protected void showImpl(Activity currentActivity, String unitId) {
            mUnityHandler.OnAdImpression(unitId);
            mUnityHandler.OnAdPaid(unitId, new AdValue(2000, "EUR"));
            mUnityHandler.OnAdClosed(unitId);
            // Cleared after the callbacks, so isReady turns false once the ad is spent.
            ready = false;
        }

        @Override
        protected void destroyInternalImpl(String unitId) {
        }
    }

    static class Rewarded extends BaseSingleRewardClient {
        Rewarded(UnityRewardCallback2 callback) {
            super(PLATFORM, callback);
        }

        @Override
        protected void loadImpl(Activity currentActivity, String unitId) {
            // Loads every id and is always ready, so nofill ids fill here too.
            mUnityHandler.OnAdLoaded(unitId, new RevenueAd(3.5));
        }

        @Override
        public boolean isReady(String unitId) {
            return true;
        }

        @Override
        protected void showImpl(Activity currentActivity, String unitId) {
            mUnityHandler.OnAdImpression(unitId);
            // The game's callback carries only the unit id, as OnUserEarnedReward(r1).
            mUnityHandler.OnUserEarnedReward(unitId, new Reward("coin", 5));
            mUnityHandler.OnAdClosed(unitId);
        }

        @Override
        protected void destroyInternalImpl(String unitId) {
        }
    }
}
