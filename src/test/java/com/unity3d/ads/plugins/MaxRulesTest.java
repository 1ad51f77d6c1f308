/*
 * Checks two rules of the MAX clients, with the plugin and MAX initialized by startMax. First, a
 * unit shared by interstitial clients loads for one client at a time until that load passes its
 * timeout. Second, once APS itself is initialized, an APS bid is fetched before MAX loads and is
 * attached to the load. Results are read from the recorders and from Robolectric's ShadowLog,
 * where requests are logged under the tags APS and AppLovinSdk.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The MAX clients' rules: one load of an interstitial unit at a time, and the APS bid first. */
@RunWith(RobolectricTestRunner.class)
public class MaxRulesTest {

    /**
     * Starts the host, the plugin and MAX with a non-empty key, and settles so the initialization
     * result is delivered before any client is made.
     */
    private static Initializer startMax() throws Exception {
        PlatformHost.startHostAndPlugin(false);
        Initializer max = PlatformHost.platform("com.unity3d.ads.plugins.max.MaxInitializer");
        UnityRecorder.onUnityMain(() -> max.Initialize("sdk-key", new UnityRecorder()));
        PlatformHost.settle();
        return max;
    }

    /**
     * Messages logged under one tag, in logging order; ShadowLog keeps them until cleared.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void interstitialUnitLoadsOneAtATimeUntilTheLoadTimesOut() throws Exception {
        Initializer max = startMax();
        UnityRecorder first = new UnityRecorder();
        UnityRecorder second = new UnityRecorder();
        UnityRecorder third = new UnityRecorder();
        IFullScreenClient firstClient = (IFullScreenClient) max.CreateClient(1, first);
        IFullScreenClient secondClient = (IFullScreenClient) max.CreateClient(1, second);
        IFullScreenClient thirdClient = (IFullScreenClient) max.CreateClient(1, third);

        // on the UI thread each load starts at once; MAX's answers wait in its queue
        firstClient.load("i1");
        // The first load still holds the unit, so this one fails at once with the multiple-ads
        // message.
        secondClient.load("i1");
        // Moving the system clock 31 seconds puts the first load past its timeout, so the third
        // load may take the unit over.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        thirdClient.load("i1");
        // Only now do the queued SDK answers run: the first client's late ad is dropped and the
        // third client gets the load.
        PlatformHost.settle();

        assertEquals(Collections.singletonList("OnAdFailedToLoad(i1,{\"code\":-1,\"message\":"
                + "\"Loading multiple ads at the same time is not supported\"})@UnityMain"), second.calls());
        // the third load took over: the first one failed with a timeout and its late ad was dropped
        assertEquals(Collections.singletonList("OnAdFailedToLoad(i1,{\"code\":-1,\"message\":\"loading timeout\","
                + "\"mediated_network_code\":0,\"mediated_network_message\":\"\"})@UnityMain"), first.calls());
        assertEquals(Collections.singletonList("OnAdLoaded(i1,{\"ecpm\":2})@UnityMain"), third.calls());
    }

    @Test
    public void apsBidsBeforeMaxLoadsOnceApsIsInitialized() throws Exception {
        Initializer max = startMax();
        IBannerClient banner = (IBannerClient) max.CreateClient(0, new UnityRecorder());
        IFullScreenClient interstitial = (IFullScreenClient) max.CreateClient(1, new UnityRecorder());
        IFullScreenClient reward = (IFullScreenClient) max.CreateClient(2, new UnityRecorder());
        banner.setExtraParameter("b2", "aps_unit_id", "slot-b");
        interstitial.setExtraParameter("i2", "aps_unit_id", "slot-i");
        reward.setExtraParameter("r2", "aps_unit_id", "slot-r");

        // APS not initialized yet: MAX loads at once, without a bid
        banner.load("b2", 320, 50, 1);
        // Without APS initialized, the banner load goes straight to MAX: nothing is logged under
        // APS, and the MAX request carries the auto-refresh extra and a request id in its local
        // extras.
        PlatformHost.settle();
        assertTrue(log("APS").isEmpty());
        assertTrue(log("AppLovinSdk").stream().anyMatch(m -> m.startsWith(
                "loadAd BANNER b2 extras={allow_pause_auto_refresh_immediately=true} local={key_max_request_id=")));

        Initializer aps = PlatformHost.platform("com.unity3d.ads.plugins.aps.ApsInitializer");
        UnityRecorder.onUnityMain(() -> aps.Initialize("aps-app", new UnityRecorder()));
        PlatformHost.settle();
        // Cleared so that the assertions below count only the loads made after APS was
        // initialized.
        ShadowLog.clear();
        interstitial.load("i2");
        reward.load("r2");
        // Destroyed before settle runs the queued bid answers, so the rewarded bid is logged but
        // no MAX load follows it.
        reward.destroy("r2");
        PlatformHost.settle();

        // the interstitial loads with the bid; the rewarded client, destroyed meanwhile, loads nothing
        assertEquals(Arrays.asList("bid DTBInterstitialAdSize 0x0 slot-i", "bid DTBVideo 320x480 slot-r"), log("APS"));
        List<String> maxLoads = log("AppLovinSdk");
        // Exactly one MAX load: the interstitial's, with the bid response carried in its local
        // extras.
        assertEquals(1, maxLoads.size());
        assertTrue(maxLoads.get(0), maxLoads.get(0).startsWith("loadAd INTERSTITIAL i2 extras={} local={")
                && maxLoads.get(0).contains("amazon_ad_response=DTBAdResponse{DTBInterstitialAdSize 0x0 slot-i}"));
    }
}
