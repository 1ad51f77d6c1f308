/*
 * Adapts the TradPlus SDK to the shared Adx adapter base. performInit registers an init listener,
 * starts the SDK with the configured app id, then applies extra settings across every configured
 * ad unit. performCreateAd maps the numeric ad format to a TradPlus banner, interstitial or
 * rewarded wrapper, each bound to the current activity and this adapter's source.
 */
package com.unity3d.ads.plugins.max.adx.tradplus;

import android.app.Application;

import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.max.adx.AdxAdBaseAdapter;
import com.unity3d.ads.plugins.max.adx.AdxBaseAd;
import com.unity3d.ads.plugins.max.adx.AdxConfig;
import com.unity3d.ads.plugins.max.adx.AdxSource;
import com.unity3d.ads.plugins.max.adx.callback.InitCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdxTradPlusAdAdapter extends AdxAdBaseAdapter {

    public AdxTradPlusAdAdapter(AdxSource adxSource) {
        super(adxSource);
    }

    /**
     * 对所有配置的广告位设置 autoload_close。
     */
    private void setExtraSettings(AdxConfig adxConfig) {
        // Turns off the SDK's automatic expiry before the autoload setting is applied to the
        // units.
        TradPlusSdk.setAutoExpiration(false);
        // A set, so a unit id listed under several config entries is sent only once.
        Set<String> tpAdUnitIds = new HashSet<>();
        for (AdxConfig.AdUnit adUnit : adxConfig.adUnits) {
            tpAdUnitIds.addAll(Arrays.asList(adUnit.ids));
        }
        Map<String, Object> settingData = new HashMap<>();
        // Sent as a String array under the "autoload_close" key, covering every id from every
        // configured unit.
        settingData.put("autoload_close", tpAdUnitIds.toArray(new String[0]));
        TradPlusSdk.setSettingDataParam(settingData);
    }

    @Override
    public String getNetworkName() {
        return TpAdxMediationAdapter.NETWORK_NAME;
    }

    @Override
    protected AdxBaseAd<?> performCreateAd(int adFormat, String requestUnitId) {
        // 0: Banner, 1: 插屏, 2: 激励
        switch (adFormat) {
            case 2:
                return new AdxTradPlusReward(PluginManager.getCurrentActivity(), requestUnitId, adxSource);
            case 1:
                return new AdxTradPlusInterstitial(PluginManager.getCurrentActivity(), requestUnitId, adxSource);
            case 0:
                return new AdxTradPlusBanner(PluginManager.getCurrentActivity(), requestUnitId, adxSource);
        }
        // Any format other than 0, 1 or 2 yields null, so callers must handle a missing ad.
        return null;

    }

    @Override
    protected void performInit(Application application, AdxConfig adxConfig, InitCallback initCallback) {
        // The listener is registered before initSdk so the completion callback cannot be missed;
        // the callback reports the SDK's own init flag rather than assuming success.
        TradPlusSdk.setTradPlusInitListener(() -> initCallback.onResult(TradPlusSdk.getIsInit()));
        TradPlusSdk.initSdk(application, adxConfig.appId);
        // Runs right after initSdk is called, without waiting for the init callback.
        setExtraSettings(adxConfig);

    }
}
