/*
 * Drives the MAX platform end to end under Robolectric. The plugin starts on a host activity, and
 * the initializer, built by class name, is initialized first with an empty SDK key and then with a
 * real one. The test then checks the AppLovin SDK's configuration, settings and consent. Its
 * banner, interstitial and rewarded clients load and show on Unity's main thread, and each one
 * records its callbacks in order with the thread they arrived on. PlatformHost.settle between
 * steps runs the UI thread's queue and then waits for what came back to Unity's main thread, so
 * every assertion sees a finished callback list.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.ads.plugins.max.MaxBannerClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Job 13: MAX made by class name starts the AppLovin SDK; its three clients load and show. */
@RunWith(RobolectricTestRunner.class)
public class MaxPlatformTest {

    @Test
    public void maxInitializesThenBannerInterstitialAndRewardedLoadAndShow() throws Exception {
        // false turns test mode off; the returned activity is the one the AppLovin SDK instance is
        // read from below.
        UnityPlayerActivity host = PlatformHost.startHostAndPlugin(false);
        String configuration = PluginManager.EXTRA_PARAMETER_GROUP_ID_CONFIGURATION;
        // Placement ids are grouped by ad style, "0" banner, "1" interstitial and "2" rewarded as
        // CreateClient numbers them, under key_placement_ids_ plus the platform number, 50027 for
        // Applovin_Max; these are the units the SDK configuration must list below.
        PluginManager.setExtraParameter(configuration, "key_placement_ids_50027",
                "{\"0\":[\"b1\"],\"1\":[\"i1\"],\"2\":[\"r1\"]}");
        // UMP status "1" is what makes AppLovinPrivacySettings.hasUserConsent() true after
        // initialization.
        PluginManager.setExtraParameter(configuration, PluginManager.EXTRA_PARAMETER_KEY_UMP_CONSENT_STATUS, "1");
        Initializer max = PlatformHost.platform("com.unity3d.ads.plugins.max.MaxInitializer");
        UnityRecorder init = new UnityRecorder();

        // An empty SDK key reports OnInitialized(false), yet the same initializer still succeeds
        // when called again with a key, so both results appear in order.
        UnityRecorder.onUnityMain(() -> max.Initialize("", init));
        PlatformHost.settle();
        UnityRecorder.onUnityMain(() -> max.Initialize("sdk-key", init));
        PlatformHost.settle();
        assertEquals(Arrays.asList("OnInitialized(false)@UnityMain", "OnInitialized(true)@UnityMain"), init.calls());
        AppLovinSdkInitializationConfiguration config = AppLovinSdk.getInstance(host).getConfiguration();
        assertEquals("sdk-key", config.getSdkKey());
        assertEquals("max", config.getMediationProvider());
        assertEquals(Arrays.asList("b1", "i1", "r1"), config.getAdUnitIds());
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(host).getSettings();
        // Only the interstitial and rewarded units are passed in disable_b2b_ad_unit_ids, joined
        // by a comma; the banner unit b1 is left out.
        assertEquals("i1,r1", settings.getExtraParameters().get("disable_b2b_ad_unit_ids"));
        assertEquals(DeviceId.getDeviceId(), settings.getUserIdentifier());
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.hasUserConsent());
        assertEquals("1.9.0", VersionsCollector.getAllVersions().get("Applovin_Max").getPluginVersion());

        UnityRecorder bannerUnity = new UnityRecorder();
        UnityRecorder interstitialUnity = new UnityRecorder();
        UnityRecorder rewardUnity = new UnityRecorder();
        // Each client gets its own recorder, so the callback lists can be compared per format.
        IBannerClient banner = (IBannerClient) max.CreateClient(0, bannerUnity);
        IFullScreenClient interstitial = (IFullScreenClient) max.CreateClient(1, interstitialUnity);
        IFullScreenClient reward = (IFullScreenClient) max.CreateClient(2, rewardUnity);
        UnityRecorder.onUnityMain(() -> {
            // Set before the load, the show_scene value reappears as placement_name in the
            // interstitial's OnAdPaid extra, ahead of the network fields.
            interstitial.setExtraParameter("i1", "show_scene", "level_end");
            banner.load("b1", 320, 50, 1);
            interstitial.load("i1");
            reward.load("r1");
        });
        PlatformHost.settle();
        UnityRecorder.onUnityMain(() -> {
            banner.show("b1");
            interstitial.show("i1");
            reward.show("r1");
        });
        PlatformHost.settle();

        // Shared start of each OnAdPaid extra; the network_placement that follows is the unit's
        // own id.
        String network = "\"network_name\":\"AppLovin\",\"network_placement\":";
        assertEquals(Arrays.asList(
                "OnAdLoaded(b1,{\"ecpm\":2})@UnityMain",
                "OnAdImpression(b1)@UnityMain",
                "OnAdPaid(b1,2000,USD,{" + network + "\"b1\"})@UnityMain"), bannerUnity.calls());
        assertEquals(Arrays.asList(
                "OnAdLoaded(i1,{\"ecpm\":2})@UnityMain",
                "OnAdImpression(i1)@UnityMain",
                "OnAdPaid(i1,2000,USD,{\"placement_name\":\"level_end\"," + network + "\"i1\"})@UnityMain",
                "OnAdClosed(i1)@UnityMain"), interstitialUnity.calls());
        assertEquals(Arrays.asList(
                "OnAdLoaded(r1,{\"ecpm\":2})@UnityMain",
                "OnAdImpression(r1)@UnityMain",
                "OnAdPaid(r1,2000,USD,{" + network + "\"r1\"})@UnityMain",
                "OnUserEarnedReward(r1)@UnityMain",
                "OnAdClosed(r1)@UnityMain"), rewardUnity.calls());

        // the interstitial client loads again: its result ends the loading record, so another
        // client may load the unit at once
        UnityRecorder.onUnityMain(() -> interstitial.load("i1"));
        PlatformHost.settle();
        UnityRecorder nextUnity = new UnityRecorder();
        // A second interstitial client on the same unit loads at once, which holds only because
        // the earlier client's finished reload freed the unit.
        IFullScreenClient next = (IFullScreenClient) max.CreateClient(1, nextUnity);
        UnityRecorder.onUnityMain(() -> next.load("i1"));
        PlatformHost.settle();
        assertEquals(Arrays.asList("OnAdLoaded(i1,{\"ecpm\":2})@UnityMain"), nextUnity.calls());

        // shown at the bottom; it refreshes while shown (a new ad, on screen at once), not while hidden
        View bannerView = MaxBannerClient.getBannerView("b1");
        assertEquals(View.VISIBLE, bannerView.getVisibility());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerView.getLayoutParams()).gravity);
        UnityRecorder.onUnityMain(() -> banner.hide("b1"));
        // 31 seconds of UI-thread time while hidden bring no refresh: the list stays at three
        // calls, and the hidden view is detached from its parent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        PlatformHost.settle();
        assertEquals(3, bannerUnity.calls().size());
        assertNull(bannerView.getParent());
        UnityRecorder.onUnityMain(() -> banner.show("b1"));
        // Shown again for 31 seconds, the banner refreshes once and repeats the same three
        // callbacks with identical text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        PlatformHost.settle();
        assertEquals(bannerUnity.calls().subList(0, 3), bannerUnity.calls().subList(3, 6));

        // Destroy removes the view from MaxBannerClient's lookup, so getBannerView returns null
        // afterwards.
        UnityRecorder.onUnityMain(() -> banner.destroy("b1"));
        PlatformHost.settle();
        assertNull(MaxBannerClient.getBannerView("b1"));
    }
}
