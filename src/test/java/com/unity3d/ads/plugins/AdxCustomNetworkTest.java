/*
 * Drives one end-to-end scenario through the MAX host helper. Unit prices are set on the TradPlus
 * and LevelPlay network classes and the exchange config is passed as an extra parameter; then
 * adapters are initialized, loaded, shown and destroyed in a fixed order. Every callback MAX
 * receives is kept in max.heard, which is cleared between ad types, and the analysis events named
 * with the lib_adx_ prefix are checked at the end.
 */
package com.unity3d.ads.plugins;

import static com.unity3d.ads.plugins.MaxHost.params;
import static com.unity3d.ads.plugins.MaxHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.sdk.AppLovinSdk;
import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.open.banner.TPBanner;
import com.unity3d.ads.plugins.max.adx.AdxCustomMediationAdapter;
import com.unity3d.ads.plugins.max.adx.ironsource.IsAdxMediationAdapter;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayNetwork;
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
 * Job 17: MAX hosts the custom network "AdxCustomAdapter" (and "IsAdxCustomAdapter", LevelPlay
 * only): it makes the adapter with its SDK, initializes it, loads with a floor and a max price,
 * shows and destroys; the adapter serves from caches filled through TradPlus and LevelPlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AdxCustomNetworkTest {

    @Test
    public void maxServesCachedTradPlusAndLevelPlayAdsThroughAdx() throws Exception {
        // Each unit id maps to the eCPM it fills at; tp-unknown, listed in the config, is given no
        // price.
        TradPlusNetwork.units.put("tp-banner", 0.8);
        TradPlusNetwork.units.put("tp-inter", 4.0);
        TradPlusNetwork.units.put("tp-reward", 6.0);
        LevelPlayNetwork.units.put("is-inter", 3.0);
        // ad_format 0, 1 and 2 group the units used below by the banner, interstitial and rewarded
        // loads.
        PluginManager.setExtraParameter("configuration", "key_max_adx_config", "{"
                + "\"tradplus\":{\"app_id\":\"tp-app\",\"ad_units\":[{\"ad_format\":0,\"ids\":[\"tp-banner\"]},"
                + "{\"ad_format\":1,\"ids\":[\"tp-inter\",\"tp-unknown\"]},{\"ad_format\":2,\"ids\":[\"tp-reward\"]}]},"
                + "\"ironsource\":{\"app_id\":\"is-app\",\"ad_units\":[{\"ad_format\":1,\"ids\":[\"is-inter\"]}]}}");
        PluginManager.setExtraParameter("configuration", "key_sample_tp_adx", "true");
        MaxHost max = new MaxHost();
        UnityPlayerActivity host = max.start();
        AppLovinSdk sdk = AppLovinSdk.getInstance(host);

        List<String> init = new ArrayList<>();
        AdxCustomMediationAdapter adx = new AdxCustomMediationAdapter(sdk);
        adx.initialize(new MaxAdapterInitializationParameters(), host, (status, message) -> init.add(status.name()));
        // settle lets the asynchronous initialization, and the cache loads it starts, finish
        // before the status is checked.
        settle();
        assertEquals("[INITIALIZED_SUCCESS]", init.toString());

        // Both sources fill their caches; the best interstitial in range is TradPlus's.
        adx.loadInterstitialAd(params(1.0, null, "max-1", null), host, max);
        // params take the floor, max price, MAX request id and placement; TradPlus's 4.0 wins over
        // LevelPlay's 3.0, both at or above the 1.0 floor.
        assertEquals("loaded 4.0|tp-inter|tp-inter", max.last());
        adx.showInterstitialAd(params(1.0, null, "max-1", "level_end"), host, max);
        settle();
        assertEquals("[loaded 4.0|tp-inter|tp-inter, displayed, hidden]", max.heard.toString());
        // Destroying the shown adapter lets the tp-inter unit load again, which the second
        // lib_adx_request for it below counts.
        adx.onDestroy();
        settle();

        // LevelPlay alone for "IsAdxCustomAdapter".
        IsAdxMediationAdapter levelPlay = new IsAdxMediationAdapter(sdk);
        assertEquals(LevelPlay.getSdkVersion(), levelPlay.getSdkVersion());
        levelPlay.initialize(new MaxAdapterInitializationParameters(), host, (status, message) -> init.add(status.name()));
        max.heard.clear();
        levelPlay.loadInterstitialAd(params(1.0, null, "max-2", null), host, max);
        levelPlay.showInterstitialAd(params(1.0, null, "max-2", "home"), host, max);
        settle();
        assertEquals("[loaded 3.0|is-inter|is-inter, displayed, hidden]", max.heard.toString());
        levelPlay.onDestroy();

        // The banner is handed to MAX and displays.
        AdxCustomMediationAdapter banner = new AdxCustomMediationAdapter(sdk);
        max.heard.clear();
        // Floor 0.5 and cap 1.0 admit the 0.8 banner unit; it loads and displays without a show
        // call, and MAX is given the TPBanner view.
        banner.loadAdViewAd(params(0.5, 1.0, "max-3", null), MaxAdFormat.BANNER, host, max);
        settle();
        assertTrue(max.adView instanceof TPBanner);
        assertEquals("[loaded 0.8|tp-banner|tp-banner, displayed]", max.heard.toString());

        AdxCustomMediationAdapter rewarded = new AdxCustomMediationAdapter(sdk);
        max.heard.clear();
        // A 7.0 floor is above the only rewarded unit's 6.0, so this load has no fill; the retry
        // at 5.0 loads it under the same request id.
        rewarded.loadRewardedAd(params(7.0, null, "max-4", null), host, max);
        rewarded.loadRewardedAd(params(5.0, null, "max-4", null), host, max);
        rewarded.showRewardedAd(params(5.0, null, "max-4", "shop"), host, max);
        settle();
        assertEquals("[load failed " + MaxAdapterError.NO_FILL.getCode() + ", loaded 6.0|tp-reward|tp-reward, displayed, rewarded 1 reward, hidden]",
                max.heard.toString());

        List<JSONObject> events = max.events("lib_adx_");
        // The TreeSet sorts the names and drops repeats, giving a fixed string to compare.
        Set<String> names = events.stream().map(e -> e.optString("name")).collect(Collectors.toCollection(TreeSet::new));
        assertEquals("[lib_adx_close, lib_adx_error, lib_adx_fill, lib_adx_imp, lib_adx_max_fill, lib_adx_max_request, lib_adx_request]",
                names.toString());
        // The shown interstitial is destroyed and its unit loads again for the cache.
        assertEquals(2, events.stream().filter(e -> e.optString("name").equals("lib_adx_request")
                && e.optString("adx_unit_id").equals("tp-inter")).count());
        assertTrue(events.stream().anyMatch(e -> e.optString("scene").equals("bidding")));
        // The impression carries the placement and MAX request id of the first show.
        assertTrue(events.stream().anyMatch(e -> e.optString("name").equals("lib_adx_imp")
                && e.optString("scene").equals("level_end") && e.optString("max_request_id").equals("max-1")));
    }
}
