/*
 * Runs the exchange platform through the plugin's Initializer and client interfaces against a
 * local ad server whose URL reaches the SDK through a system property. Calls the platform makes
 * back to the game are kept by a UnityRecorder; helpers drain the Unity main queue before
 * searching that record, or wait for a call or a started screen. One long test steps through init,
 * a banner, an interstitial and a rewarded ad, clients destroyed mid-load, an empty placement and
 * a stopped server, so each step relies on what the earlier ones leave behind.
 */
package com.unity3d.ads.plugins;

import static com.sdk.SdkTestSupport.find;
import static com.sdk.SdkTestSupport.showWindow;
import static com.sdk.SdkTestSupport.tapLink;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sdk.SdkTestSupport;
import com.sdk.api.R;
import com.sdk.imp.InterstitialActivity;
import com.sdk.imp.base.HtmlBannerWebView;
import com.sdk.imp.internal.loader.MarketConfig;
import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.stream.Stream;

import exchange.AdServer;

/**
 * Job 20: the own exchange's platform, made by class name as the game makes it, against the
 * stand-in ad server: init, a bidding banner, an interstitial and a rewarded ad, and failures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class AdxPlatformTest {
    private AdServer server;
    private final UnityRecorder unity = new UnityRecorder();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // Set before init so the SDK's requests reach this server.
        System.setProperty(MarketConfig.SERVER_SETTING, server.url());
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    private boolean heard(String call) {
        // An empty task on the Unity main thread runs first, letting calls already queued there
        // land before the record is searched.
        UnityRecorder.onUnityMain(() -> { });
        return unity.calls().stream().anyMatch(c -> c.startsWith(call));
    }

    private void waitToHear(String call) {
        waitFor(call, () -> heard(call));
    }

    private Intent nextScreen(UnityPlayerActivity host) {
        // peek leaves the intent in place and get then takes it, so each call consumes one started
        // screen.
        waitFor("a screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void initBannerInterstitialAndRewardedThroughTheExchange() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity host = controller.get();
        showWindow(host);
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, true, new UnityRecorder(), new UnityRecorder()));
        // The initializer is made by reflection through its no-argument constructor, which need
        // not be public, the way the game makes it by name.
        Constructor<?> make = Class.forName("com.unity3d.ads.plugins.adx.AdxInitializer").getDeclaredConstructor();
        make.setAccessible(true);
        Initializer adx = (Initializer) make.newInstance();
        UnityRecorder.onUnityMain(() -> adx.Initialize("app-key", unity));
        waitToHear("OnInitialized(true)");
        assertEquals("adx.sample-exchange.example", MarketConfig.WORLD_REQUEST_HOST);

        // a bidding banner: loaded with its price, shown, seen, paid, tapped
        IBannerClient banner = (IBannerClient) adx.CreateClient(0, unity);
        UnityRecorder.onUnityMain(() -> banner.load("1001", 320, 50, 1));
        waitToHear("OnAdLoaded(1001,{\"ecpm\":0.34");
        assertTrue(heard("OnAdBiddingSuccess(1001,{\"ecpm\":0.34"));
        // The first query to /sdk.aspx carries the banner's placement id with these parameters.
        assertTrue(server.requests("/sdk.aspx").get(0).contains("posid=1001&num=10&page=0&mode=2"));
        UnityRecorder.onUnityMain(() -> banner.show("1001"));
        waitToHear("OnAdImpression(1001)");
        waitToHear("OnAdPaid(1001,350,USD");
        // Tapping the link in the banner's web view reports a click and starts a screen for the
        // store link, with the referrer still encoded.
        tapLink(find(host.getWindow().getDecorView(), HtmlBannerWebView.class));
        waitToHear("OnAdClicked(1001)");
        assertEquals("market://details?id=com.example.sortmaster&referrer=utm_source%3Dads", nextScreen(host).getDataString());

        // an interstitial: its screen counts down, then closes
        IFullScreenClient interstitial = (IFullScreenClient) adx.CreateClient(1, unity);
        UnityRecorder.onUnityMain(() -> interstitial.load("1002"));
        waitToHear("OnAdLoaded(1002,{\"ecpm\":2.5}");
        UnityRecorder.onUnityMain(() -> interstitial.show("1002"));
        Intent screenIntent = nextScreen(host);
        // Showing starts InterstitialActivity; Robolectric only records that intent, so the test
        // builds the activity from it.
        assertEquals(InterstitialActivity.class.getName(), screenIntent.getComponent().getClassName());
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, screenIntent).setup().get();
        showWindow(screen);
        waitToHear("OnAdImpression(1002)");
        waitToHear("OnAdPaid(1002,2500,USD");
        View close = screen.findViewById(R.id.iv_close);
        // The close button starts hidden and appears only after the countdown, which waitFor lets
        // run.
        assertEquals(View.GONE, close.getVisibility());
        waitFor("the close button", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        waitToHear("OnAdClosed(1002)");

        // a rewarded ad: the placement's next cached ad, rewarded once shown; after a tap, the
        // screen closes itself when the user comes back
        IFullScreenClient rewarded = (IFullScreenClient) adx.CreateClient(2, unity);
        UnityRecorder.onUnityMain(() -> rewarded.load("1002"));
        waitToHear("OnAdLoaded(1002,{\"ecpm\":1.2");
        // Only one request for 1002 was made in all, so the rewarded ad is served from what the
        // interstitial load cached.
        assertEquals(1, server.requests("/sdk.aspx").stream().filter(q -> q.startsWith("posid=1002&")).count());
        UnityRecorder.onUnityMain(() -> rewarded.show("1002"));
        ActivityController<InterstitialActivity> rewardScreen = Robolectric.buildActivity(InterstitialActivity.class, nextScreen(host)).setup();
        showWindow(rewardScreen.get());
        waitToHear("OnUserEarnedReward(1002)");
        tapLink(find(rewardScreen.get().getWindow().getDecorView(), HtmlBannerWebView.class));
        waitToHear("OnAdClicked(1002)");
        // Pausing and resuming after the click acts as the user coming back; the screen then
        // finishes and a second OnAdClosed(1002) follows.
        rewardScreen.pause().resume();
        assertTrue(rewardScreen.get().isFinishing());
        waitFor("the second close", () -> unity.calls().stream().filter(c -> c.startsWith("OnAdClosed(1002)")).count() == 2);

        // loads still pending when their clients are destroyed end quietly
        IFullScreenClient gone = (IFullScreenClient) adx.CreateClient(1, unity);
        IFullScreenClient goneRewarded = (IFullScreenClient) adx.CreateClient(2, unity);
        UnityRecorder.onUnityMain(() -> {
            gone.load("1002");
            goneRewarded.load("1002");
            gone.destroy("1002");
            goneRewarded.destroy("1002");
        });
        // The destroyed clients' late OnAdLoaded answers appear only in the MPlugins: log, matched
        // by each client's hash code.
        waitFor("the late answers", () -> Stream.of(gone, goneRewarded).allMatch(client -> ShadowLog.getLogsForTag("MPlugins:").stream()
                .anyMatch(l -> l.msg.contains("OnAdLoaded") && l.msg.contains("@" + client.hashCode() + ","))));

        // an empty placement, then the exchange down
        IFullScreenClient empty = (IFullScreenClient) adx.CreateClient(1, unity);
        UnityRecorder.onUnityMain(() -> empty.load("2999"));
        // An empty placement fails both the load and the bidding with the same code.
        waitToHear("OnAdFailedToLoad(2999,{\"code\":114");
        assertTrue(heard("OnAdBiddingFailure(2999,{\"code\":114"));
        server.stop();
        IBannerClient down = (IBannerClient) adx.CreateClient(0, unity);
        UnityRecorder.onUnityMain(() -> down.load("2998", 320, 50, 1));
        // With the server stopped, a banner load fails with a different code.
        waitToHear("OnAdFailedToLoad(2998,{\"code\":116");
        // The reward was reported once over the whole run.
        assertEquals(1, unity.calls().stream().filter(c -> c.startsWith("OnUserEarnedReward")).count());
    }
}
