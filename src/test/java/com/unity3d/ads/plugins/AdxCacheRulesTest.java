package com.unity3d.ads.plugins;

import static com.unity3d.ads.plugins.MaxHost.maxAd;
import static com.unity3d.ads.plugins.MaxHost.params;
import static com.unity3d.ads.plugins.MaxHost.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import com.tradplus.ads.base.TradPlusNetwork;
import com.unity3d.ads.plugins.max.ApplovinCfg;
import com.unity3d.ads.plugins.max.adx.AdxCustomMediationAdapter;
import com.unity3d.ads.plugins.max.adx.tradplus.TradPlusCfg;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The Adx cache as MAX loads from it: the best eCPM in [floor, max), an ad locked by one MAX
 * request until its adapter is destroyed, expired ads renewed; the creative id MAX gets decodes
 * back to the ad's eCPM and units.
 */
@RunWith(RobolectricTestRunner.class)
public class AdxCacheRulesTest {
    private final MaxHost max = new MaxHost();
    private UnityPlayerActivity host;
    private AppLovinSdk sdk;

    private AdxCustomMediationAdapter load(Double floor, Double cap, String requestId) {
        AdxCustomMediationAdapter adapter = new AdxCustomMediationAdapter(sdk);
        adapter.loadInterstitialAd(params(floor, cap, requestId, null), host, max);
        return adapter;
    }

    @Test
    public void bestInRangeLockedOnceRenewedWhenExpiredAndTheCreativeIdDecodes() {
        TradPlusNetwork.units.put("i-1", 1.0);
        TradPlusNetwork.units.put("i-2", 2.0);
        TradPlusNetwork.units.put("i-3", 3.0);
        PluginManager.setExtraParameter("configuration", "key_max_adx_config",
                "{\"tradplus\":{\"app_id\":\"tp-app\",\"ad_units\":[{\"ad_format\":1,\"ids\":[\"i-1\",\"i-2\",\"i-3\"]}]}}");
        host = max.start();
        sdk = AppLovinSdk.getInstance(host);
        new AdxCustomMediationAdapter(sdk).initialize(new MaxAdapterInitializationParameters(), host, (status, message) -> { });
        settle();
        String noFill = "load failed " + MaxAdapterError.NO_FILL.getCode();

        // The cap is exclusive, the floor inclusive.
        AdxCustomMediationAdapter first = load(1.0, 3.0, "max-1");
        assertEquals("loaded 2.0|i-2|i-2", max.last());
        load(1.0, 3.0, "max-2");
        assertEquals("loaded 1.0|i-1|i-1", max.last());
        AdxCustomMediationAdapter third = load(1.0, 3.0, "max-3");
        assertEquals(noFill, max.last());
        // Destroyed unshown, the first adapter's ad is unlocked and served again.
        first.onDestroy();
        third.loadInterstitialAd(params(1.0, 3.0, "max-3", null), host, max);
        assertEquals("loaded 2.0|i-2|i-2", max.last());

        load(3.0, 2.0, "max-4");
        assertEquals("load failed " + MaxAdapterError.INVALID_CONFIGURATION.getCode(), max.last());
        load(0.0, null, null);
        assertEquals("load failed " + MaxAdapterError.INTERNAL_ERROR.getCode(), max.last());

        // Ten minutes on, the free ad has expired: it is dropped and its unit loads again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));
        AdxCustomMediationAdapter renewed = load(0.0, null, "max-5");
        assertEquals(noFill, max.last());
        settle();
        renewed.loadInterstitialAd(params(0.0, null, "max-5", null), host, max);
        assertEquals("loaded 3.0|i-3|i-3", max.last());

        // What MAX reports for the ad (network "TpAdxCustomAdapter") decodes to the same values.
        MaxAd ad = maxAd(MaxAdFormat.INTERSTITIAL, "TpAdxCustomAdapter", max.extraInfo.getString("creative_id"));
        assertEquals(3.0, ApplovinCfg.getEcpm(ad), 0);
        assertEquals(3000, ApplovinCfg.getRevenueInMicros(ad));
        assertEquals("i-3", TradPlusCfg.getTradPlusAdTrueUnitId(ad));
    }
}
