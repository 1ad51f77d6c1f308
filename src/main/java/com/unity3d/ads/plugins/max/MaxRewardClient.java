/*
 * Loads and shows AppLovin MAX rewarded ads for the Unity plugin, and can attach an Amazon APS
 * video bid to the request. The ad object is never stored: each operation fetches it from
 * MaxRewardedAd.getInstance by unit id. It uses the activity passed in, or the plugin's current
 * activity for isReady and destroy. loadImpl attaches mCallback, copies extra parameters from
 * mExtraParameters and loads either directly or after the bid returns. Unlike the interstitial
 * client, loads get no overlap guard or first-result filter.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.max.adx.AdxBridge;
import com.unity3d.ads.plugins.reward.BaseSingleRewardClient;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.Arrays;
import java.util.List;

public class MaxRewardClient extends BaseSingleRewardClient {
    private final AdxBridge adxBridge = new AdxBridge();

    public MaxRewardClient(UnityRewardCallback2 unityRewardCallback) {
        super(ApplovinCfg.sPlatform, unityRewardCallback);
    }

    /**
     * Looks the ad up from the SDK by unit id on every call instead of keeping a field, so load,
     * show, readiness and destroy all act on the SDK's instance for that unit.
     */
    private MaxRewardedAd getAd(Activity activity, String unitId) {
        return MaxRewardedAd.getInstance(unitId, activity);
    }

    /**
     * Finishes an APS-backed load by storing the bid response or bid error under the given key as
     * a local extra parameter before loadAd.
     */
    private void loadMaxAd(MaxRewardedAd ad, String unitId, String extraParameterKey, Object extraParameterObj) {
        // the client may have been destroyed while waiting for the bid
        if (isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max reward ad already destroyed when load"));
            return;
        }

        ad.setLocalExtraParameter(extraParameterKey, extraParameterObj);
        ad.loadAd();
    }

    private interface MaxRewardCallback extends MaxRewardedAdListener, MaxAdRevenueListener {
    }

    /**
     * Forwards each SDK event to mUnityHandler without filtering, except for repeated Facebook
     * impressions, which onAdDisplayed screens out.
     */
    private final MaxRewardCallback mCallback = new MaxRewardCallback() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            adxBridge.onMaxAdLoaded(ad);
            mUnityHandler.OnAdLoaded(ad.getAdUnitId(), new MaxRevenueAd(ad));
        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            mUnityHandler.OnAdFailedToLoad(unitId, ApplovinCfg.ToErrorClientForAdLoadFailed(maxError));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            mUnityHandler.OnAdFailedToShow(ad.getAdUnitId(), ApplovinCfg.ToErrorClient(maxError));
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // The reward label and amount are passed on exactly as MAX reports them.
            mUnityHandler.OnUserEarnedReward(ad.getAdUnitId(), new Reward(reward.getLabel(), reward.getAmount()));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // intercept to avoid duplicate impression calls from Facebook
            if (needInterceptImpression(ad)) {
                return;
            }

            mUnityHandler.OnAdImpression(ad.getAdUnitId(), ApplovinCfg.buildExtraParams(ad));

            // save the displaying ad
            mCurrentDisplayingAd = ad;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            mUnityHandler.OnAdClicked(ad.getAdUnitId());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            mUnityHandler.OnAdClosed(ad.getAdUnitId());
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            long revenue = ApplovinCfg.getRevenueInMicros(ad);
            mUnityHandler.OnAdPaid(ad.getAdUnitId(), new AdValue(revenue), ApplovinCfg.buildExtraParams(ad));
        }
    };

    // cached displayed ad
    private MaxAd mCurrentDisplayingAd;

    // return true to avoid reporting impression duplicated
    private boolean needInterceptImpression(MaxAd ad) {
        // Compares by reference, so only a repeat display callback with the same MaxAd object from
        // a Facebook network is dropped. A new ad object, or an ad from any other network, is
        // reported.
        return ApplovinCfg.isFacebookNetwork(ad.getNetworkName()) && (mCurrentDisplayingAd == ad);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        // No activity is passed in, so the plugin's current activity is used; if it is missing,
        // finishing or destroyed, nothing is destroyed.
        Activity activity = PluginManager.getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            MaxRewardedAd ad = getAd(activity,  unitId);
            if (ad != null) {
                ad.destroy();
            }
        }
    }

    @Override
    public boolean isReady(String unitId) {
        // Uses the same activity check as destroy; without a usable activity the ad counts as not
        // ready.
        Activity activity = PluginManager.getCurrentActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            MaxRewardedAd ad = getAd(activity,  unitId);
            if (ad == null) {
                return false;
            }

            return ad.isReady();
        }
        return false;
    }

    @Override
    protected void loadImpl(Activity activity, String unitId) {
        MaxRewardedAd ad = getAd(activity, unitId);
        if (ad == null) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max reward ad retrieve null."));
            return;
        }
        // Listeners are attached on every load because the instance comes from the SDK and is not
        // created here.
        ad.setListener(mCallback);
        ad.setRevenueListener(mCallback);

        String appLovinApsUnitId = null;
        // Bundle keys are handled as in the interstitial client: aps_unit_id picks the bid,
        // show_scene and custom_data wait for showImpl, and the rest become string extra
        // parameters.
        Bundle bundle = mExtraParameters.get(unitId);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if ("aps_unit_id".equals(key)) {
                    appLovinApsUnitId = bundle.getString("aps_unit_id");
                } else {
                    List<String> filterKeyList = Arrays.asList("show_scene", "custom_data");
                    if (!filterKeyList.contains(key)) {
                        ad.setExtraParameter(key, bundle.getString(key));
                    }
                }
            }
        }

        adxBridge.onLoadMaxRewardAd(ad);

        L.i("MAX->APS get aps unit id: " + appLovinApsUnitId);
        if (!TextUtils.isEmpty(appLovinApsUnitId) && AdRegistration.isInitialized()) {
            L.i("MAX->APS reward start load aps bid response");
            // The bid size follows the current orientation: portrait asks for 320x480, and
            // landscape or undefined asks for 480x320.
            int orientation = activity.getResources().getConfiguration().orientation;
            DTBAdSize.DTBVideo videoSize;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoSize = new DTBAdSize.DTBVideo(320, 480, appLovinApsUnitId);
            } else {
                videoSize = new DTBAdSize.DTBVideo(480, 320, appLovinApsUnitId);
            }

            // The MAX load waits for the bid; either callback then calls loadMaxAd with the
            // matching key.
            ApsHelper.loadApsBid(videoSize, new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    L.i("MAX->APS reward bid failed. " + adError.getCode() + " " + adError.getMessage());
                    loadMaxAd(ad, unitId, "amazon_ad_error", adError);

                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    L.i("MAX->APS reward bid success.");
                    loadMaxAd(ad, unitId, "amazon_ad_response", dtbAdResponse);
                }
            });
        } else {
            ad.loadAd();
        }
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        // A missing or unready ad reports a show failure to Unity instead of showing.
        MaxRewardedAd ad = getAd(activity, unitId);
        if (ad == null) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max reward ad is null."));
            return;
        }
        if (!ad.isReady()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max reward ad is not ready."));
            return;
        }

        // The scene is passed both as a local extra parameter and as the showAd placement, and
        // custom_data goes as the second argument.
        String scene = findValueForKey(unitId, "show_scene");
        ad.setLocalExtraParameter("show_scene", scene);
        ad.showAd(scene, findValueForKey(unitId, "custom_data"));
    }
}
