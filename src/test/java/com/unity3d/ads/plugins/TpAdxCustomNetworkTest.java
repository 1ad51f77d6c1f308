/*
 * Runs TpAdxMediationAdapter inside MAX against TradPlus units with fixed prices. The adapter
 * initializes, then loads and shows an interstitial, a banner and a rewarded ad, each served from
 * a TradPlus unit of its ad style. MaxHost receives the adapter's callbacks, keeping them in heard
 * and last, and collects the logged events. After each load, an AdxBridge is told that MAX loaded
 * a TpAdxCustomAdapter ad, which makes the used unit load again. The events prefixed lib_tpx_ are
 * then checked for their names and for the reload carrying its own request id.
 */
package com.unity3d.ads.plugins;

import static com.unity3d.ads.plugins.MaxHost.maxAd;
import static com.unity3d.ads.plugins.MaxHost.params;
import static com.unity3d.ads.plugins.MaxHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.open.banner.TPBanner;
import com.unity3d.ads.plugins.max.adx.AdxBridge;
import com.unity3d.ads.plugins.max.adx.tradplus.TpAdxMediationAdapter;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Job 18: MAX hosts the legacy custom network "TpAdxCustomAdapter": the adapter serves from the
 * TradPlus caches of TradPlusManager, and each MAX load that it won makes the app refresh the
 * used slot through AdxBridge and TradPlusCfg.
 */
@RunWith(RobolectricTestRunner.class)
public class TpAdxCustomNetworkTest {

    @Test
    public void maxServesTheLegacyTradPlusCacheAndTheUsedSlotReloads() throws Exception {
        // Each TradPlus unit is given a price, and a load reports the price of the unit it served.
        TradPlusNetwork.units.put("tp-banner", 0.8);
        TradPlusNetwork.units.put("tp-inter", 4.0);
        TradPlusNetwork.units.put("tp-inter-2", 2.0);
        TradPlusNetwork.units.put("tp-reward", 6.0);
        // Both flags are set to "true", and the TradPlus config lists the units of each ad style
        // for app tp-app: one banner, two interstitials in order, and one rewarded.
        PluginManager.setExtraParameter("configuration", "key_tpx_enabled", "true");
        PluginManager.setExtraParameter("configuration", "key_sample_tp_adx", "true");
        PluginManager.setExtraParameter("configuration", "key_tradplus_config",
                "{\"tp-app\":{\"0\":[\"tp-banner\"],\"1\":[\"tp-inter\",\"tp-inter-2\"],\"2\":[\"tp-reward\"]}}");
        MaxHost max = new MaxHost();
        UnityPlayerActivity host = max.start();
        AppLovinSdk sdk = AppLovinSdk.getInstance(host);
        AdxBridge bridge = new AdxBridge();

        List<String> init = new ArrayList<>();
        TpAdxMediationAdapter tpx = new TpAdxMediationAdapter(sdk);
        // Initialization reports its status name through the lambda; settle lets it complete
        // before the check.
        tpx.initialize(new MaxAdapterInitializationParameters(), host, (status, message) -> init.add(status.name()));
        settle();
        assertEquals("[INITIALIZED_SUCCESS]", init.toString());

        // Given 3.0 and 5.0, the interstitial is served from tp-inter at 4.0, not from tp-inter-2
        // at 2.0.
        tpx.loadInterstitialAd(params(3.0, 5.0, "max-1", null), host, max);
        assertEquals("loaded 4.0|tp-inter|tp-inter", max.last());
        // MAX reports the ad to the app, whose MAX client hands it to the bridge: the slot reloads.
        bridge.onMaxAdLoaded(maxAd(MaxAdFormat.INTERSTITIAL, "TpAdxCustomAdapter", max.extraInfo.getString("creative_id")));
        tpx.showInterstitialAd(params(3.0, 5.0, "max-1", "level_end"), host, max);
        settle();
        // Showing adds displayed and then hidden after the load entry.
        assertEquals("[loaded 4.0|tp-inter|tp-inter, displayed, hidden]", max.heard.toString());
        // The interstitial adapter is destroyed before a new adapter handles the banner.
        tpx.onDestroy();

        TpAdxMediationAdapter banner = new TpAdxMediationAdapter(sdk);
        max.heard.clear();
        banner.loadAdViewAd(params(0.5, null, "max-2", null), MaxAdFormat.BANNER, host, max);
        // For a banner, the adapter hands MAX a TPBanner view.
        assertTrue(max.adView instanceof TPBanner);
        bridge.onMaxAdLoaded(maxAd(MaxAdFormat.BANNER, "TpAdxCustomAdapter", max.extraInfo.getString("creative_id")));
        settle();
        assertEquals("[loaded 0.8|tp-banner|tp-banner, displayed]", max.heard.toString());

        TpAdxMediationAdapter rewarded = new TpAdxMediationAdapter(sdk);
        max.heard.clear();
        rewarded.loadRewardedAd(params(1.0, null, "max-3", null), host, max);
        rewarded.showRewardedAd(params(1.0, null, "max-3", "shop"), host, max);
        settle();
        // The rewarded show reports a reward of 1 before hidden.
        assertEquals("[loaded 6.0|tp-reward|tp-reward, displayed, rewarded 1 reward, hidden]", max.heard.toString());

        List<JSONObject> events = max.events("lib_tpx_");
        // A TreeSet sorts the names and drops duplicates, so the check does not depend on event
        // order or counts.
        Set<String> names = events.stream().map(e -> e.optString("name")).collect(Collectors.toCollection(TreeSet::new));
        assertEquals("[lib_tpx_close, lib_tpx_fill, lib_tpx_imp, lib_tpx_max_fill, lib_tpx_max_request, lib_tpx_request]",
                names.toString());
        JSONObject filled = events.stream().filter(e -> e.optString("name").equals("lib_tpx_max_fill")).findFirst().get();
        // The bidding-scene event for tp-inter is the request that reloaded the used interstitial
        // unit.
        JSONObject reload = events.stream().filter(e -> e.optString("scene").equals("bidding")
                && e.optString("tpx_unit_id").equals("tp-inter")).findFirst().get();
        // The reload is a new request: it reports its own id, not the used ad's.
        assertNotEquals(filled.getString("tpx_request_id"), reload.getString("tpx_request_id"));
        String reloadId = reload.getString("tpx_request_id");
        // A lib_tpx_fill with the reload's id shows that the new request filled.
        assertTrue(events.stream().anyMatch(e -> e.optString("name").equals("lib_tpx_fill")
                && e.optString("tpx_request_id").equals(reloadId)));
    }
}
