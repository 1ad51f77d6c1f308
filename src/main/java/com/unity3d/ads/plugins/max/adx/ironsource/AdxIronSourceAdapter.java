/*
 * Connects the IronSource LevelPlay SDK to the Adx adapter base. performInit sets the mediation
 * type, optionally turns on the test suite and integration check in debug mode, and then
 * initialises LevelPlay with the configured app ID and the device ID as user ID. It reports the
 * result through the InitCallback as true or false. performCreateAd maps a numeric ad format to
 * the matching IronSource banner, interstitial or rewarded ad wrapper, bound to the current
 * activity.
 */
package com.unity3d.ads.plugins.max.adx.ironsource;

import android.app.Application;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.plugins.AndroidDeviceMirror;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.max.adx.AdxAdBaseAdapter;
import com.unity3d.ads.plugins.max.adx.AdxBaseAd;
import com.unity3d.ads.plugins.max.adx.AdxConfig;
import com.unity3d.ads.plugins.max.adx.AdxManager;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.AdxUtils;
import com.unity3d.ads.plugins.max.adx.callback.InitCallback;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

public class AdxIronSourceAdapter extends AdxAdBaseAdapter {

    public AdxIronSourceAdapter(AdxSource adxSource) {
        super(adxSource);
    }

    @Override
    protected void performInit(Application context, AdxConfig config, InitCallback callback) {
        // The mediation type is set before LevelPlay.init, so the SDK already has it when
        // initialisation starts.
        IronSource.setMediationType("MaxAdx");

        // In debug mode the test suite flag and the integration check run before initialisation.
        if (AdxManager.instance().debugMode()) {
            LevelPlay.setMetaData("is_test_suite", "enable");
            LevelPlay.validateIntegration(context);
        }

        // The callback is invoked once from whichever listener method LevelPlay calls; a failure
        // is logged with its code and message before reporting false.
        LevelPlay.init(
                context,
                new LevelPlayInitRequest.Builder(config.appId)
                        .withUserId(AndroidDeviceMirror.getDeviceID())
                        .build(),
                new LevelPlayInitListener() {
                    @Override
                    public void onInitSuccess(LevelPlayConfiguration configuration) {
                        callback.onResult(true);
                    }

                    @Override
                    public void onInitFailed(LevelPlayInitError error) {
                        AdxUtils.log("IronSource 初始化失败：code=" + error.getErrorCode() + ", message=" + error.getErrorMessage());
                        callback.onResult(false);
                    }
                }
        );
    }

    @Override
    protected AdxBaseAd<?> performCreateAd(int adFormat, String unitId) {
        // The activity is read when the ad is created, so each wrapper stays bound to whichever
        // activity was current at that moment.
        var currentActivity = PluginManager.getCurrentActivity();

        // 0: banner, 1: interstitial, 2: reward
        switch (adFormat) {
            case 0:
                return new AdxIronSourceBanner(currentActivity, unitId, adxSource);
            case 1:
                return new AdxIronSourceInterstitial(currentActivity, unitId, adxSource);
            case 2:
                return new AdxIronSourceReward(currentActivity, unitId, adxSource);
        }

        // Any other format value yields null, which the cache manager treats as "skip this unit
        // ID".
        return null;
    }

    @Override
    public String getNetworkName() {
        // A fixed network name returned regardless of which network actually filled the ad.
        return "IsAdxCustomAdapter";
    }
}
