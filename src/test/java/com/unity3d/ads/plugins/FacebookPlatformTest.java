/*
 * Drives the Facebook platform through its Initializer, the way the game does. Every call goes
 * through UnityRecorder.onUnityMain, and the test then polls with await until the recorder holds
 * enough callbacks, because tokens and bids arrive from worker threads. Before each test, the
 * setup starts a host activity, the plugin and the platform, and waits for the one OnInitialized
 * call. The tests check four things: bid then load for each format, that a win or loss notice
 * reaches a bid once, that an intercepted creative waits for the game, and the failures for an
 * empty placement or a missing bid.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Job 16: Facebook made by class name, as the game makes it. Each ad is bid for (BiddingKit) and
 * then loaded with the bid's payload, unless the game holds the creative back.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPlatformTest {
    private final UnityRecorder unity = new UnityRecorder();
    private Initializer facebook;

    @Before
    public void startFacebook() throws Exception {
        // A live host activity must exist before initializing; InitializerTest shows that without
        // one, Initialize reports false.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The plugin gets its own recorders, so only the platform's callbacks reach unity.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, new UnityRecorder(), new UnityRecorder()));
        facebook = byName("com.unity3d.ads.plugins.facebook.FacebookInitializer");
        UnityRecorder.onUnityMain(() -> facebook.Initialize("fb-app", unity));
        // Waits for the single OnInitialized call, so each test's counts start from 1.
        awaitCalls(1);
    }

    /** A platform made by class name; package-private, as the game's JNI call passes over access rules. */
    static Initializer byName(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        // The class and its constructor are package-private in another package, so without this,
        // newInstance throws IllegalAccessException.
        constructor.setAccessible(true);
        return (Initializer) constructor.newInstance();
    }

    /** Lets the UI thread, the token and bid workers and Unity's main thread run, up to 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; on timeout it returns quietly, and the assertion
        // that follows is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Each round runs what the workers posted to the main looper, then an empty task on
            // Unity's main thread, so callbacks queued there are delivered before done is checked
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            UnityRecorder.onUnityMain(() -> { });
        }
    }

    private void awaitCalls(int count) throws InterruptedException {
        await(() -> unity.calls().size() >= count);
    }

    /**
     * Messages logged under the tag, in order; the tests use them to read BiddingKit's win and
     * loss reports.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Type 0 is a banner, 1 an interstitial and 2 a rewarded client, as the casts in the tests
     * show.
     */
    private IAdClient create(int type) {
        // A one-slot array carries the client out of the lambda, since a lambda captures only
        // effectively final locals; it is read right after onUnityMain returns, so the lambda must
        // have run by then.
        IAdClient[] client = new IAdClient[1];
        UnityRecorder.onUnityMain(() -> client[0] = facebook.CreateClient(type, unity));
        return client[0];
    }

    @Test
    public void eachFormatBidsThenLoadsAndShows() throws Exception {
        IBannerClient banner = (IBannerClient) create(0);
        IFullScreenClient interstitial = (IFullScreenClient) create(1);
        IFullScreenClient rewarded = (IFullScreenClient) create(2);
        UnityRecorder.onUnityMain(() -> {
            banner.load("b1", 320, 50, 1);
            interstitial.load("i1");
            rewarded.load("r1");
        });
        // Seven calls: OnInitialized, plus a bidding success and a load for each of the three ads.
        awaitCalls(7);
        assertTrue(interstitial.isReady("i1") && rewarded.isReady("r1"));
        UnityRecorder.onUnityMain(() -> {
            banner.show("b1");
            interstitial.show("i1");
            rewarded.show("r1");
        });
        // Six more, 13 in all: the banner impression, the interstitial's impression and close, and
        // the rewarded ad's impression, reward and close.
        awaitCalls(13);
        assertFalse("a shown ad is spent", interstitial.isReady("i1") || rewarded.isReady("r1"));

        // the bid's price, in cents per thousand, becomes the ecpm in dollars
        List<String> calls = unity.calls();
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList(
                "OnAdBiddingSuccess(b1,{\"ecpm\":0.5})@UnityMain", "OnAdLoaded(b1,{\"ecpm\":0.5})@UnityMain",
                "OnAdBiddingSuccess(i1,{\"ecpm\":6})@UnityMain", "OnAdLoaded(i1,{\"ecpm\":6})@UnityMain",
                "OnAdBiddingSuccess(r1,{\"ecpm\":10})@UnityMain", "OnAdLoaded(r1,{\"ecpm\":10})@UnityMain",
                "OnAdImpression(b1)@UnityMain")));
        // With the banner's calls removed, the first five are OnInitialized and the two bid and
        // load pairs, so skip(5) leaves the show callbacks in arrival order.
        assertEquals(Arrays.asList("OnAdImpression(i1)@UnityMain", "OnAdClosed(i1)@UnityMain",
                "OnAdImpression(r1)@UnityMain", "OnUserEarnedReward(r1)@UnityMain", "OnAdClosed(r1)@UnityMain"),
                calls.stream().filter(c -> !c.contains("b1")).skip(5).collect(Collectors.toList()));

        // the same rewarded client loads and shows a second ad: its impression is reported too
        UnityRecorder.onUnityMain(() -> rewarded.load("r1"));
        await(() -> rewarded.isReady("r1"));
        UnityRecorder.onUnityMain(() -> rewarded.show("r1"));
        // Waits for the second close; two impressions then mean the second show reported its own.
        await(() -> unity.calls().stream().filter(c -> c.startsWith("OnAdClosed(r1)")).count() == 2);
        assertEquals(2, unity.calls().stream().filter(c -> c.equals("OnAdImpression(r1)@UnityMain")).count());
    }

    @Test
    public void winAndLossReachTheBidOnce() throws Exception {
        IAdClient interstitial = create(1);
        IAdClient rewarded = create(2);
        UnityRecorder.onUnityMain(() -> {
            ((IFullScreenClient) interstitial).load("i1");
            ((IFullScreenClient) rewarded).load("r1");
        });
        // Five calls: OnInitialized and a bid success and load per ad; the bids must exist before
        // win or loss are sent.
        awaitCalls(5);
        UnityRecorder.onUnityMain(() -> {
            ((IAdNotifier) interstitial).notifyWin("i1");
            ((IAdNotifier) rewarded).notifyLoss("r1");
            ((IAdNotifier) rewarded).notifyWin("r1");
        });
        // BiddingKit logs the price the bid was made at: 600.0 for i1, which the first test sees
        // as ecpm 6, so 1000.0 for r1 matches ecpm 10.
        await(() -> log("BiddingKit").contains("win i1 at 600.0"));
        assertTrue(log("BiddingKit").contains("loss r1 at 1000.0"));
        // r1 gets a loss and then a win; only the first notice reaches its bid, so no win is
        // logged for r1.
        assertFalse(log("BiddingKit").contains("win r1 at 1000.0"));
    }

    @Test
    public void interceptHoldsTheCreativeUntilTheGameDecides() throws Exception {
        IAdClient held = create(1);
        IAdClient declined = create(1);
        UnityRecorder.onUnityMain(() -> {
            ((IBiddingAdClient) held).setInterceptAdCreativeRequest("i1", true);
            ((IBiddingAdClient) declined).setInterceptAdCreativeRequest("i2", true);
            ((IFullScreenClient) held).load("i1");
            ((IFullScreenClient) declined).load("i2");
        });
        // Three calls: OnInitialized and one bidding success per client; with intercept on, no
        // load follows yet.
        awaitCalls(3);
        // The awaited count is already met, so a short sleep and a looper run let any further
        // callback arrive before the count of 3 is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((IBiddingAdClient) held).isInterceptAdCreativeRequest("i1"));
        assertFalse("bid only, no creative yet", ((IFullScreenClient) held).isReady("i1"));
        assertEquals(3, unity.calls().size());

        // notifyLoadAdCreative loads i1 with its bid's payload, and notifyNotLoadAdCreative fails
        // i2 with code -1; that gives five calls.
        UnityRecorder.onUnityMain(() -> {
            ((IBiddingAdClient) held).notifyLoadAdCreative("i1");
            ((IBiddingAdClient) declined).notifyNotLoadAdCreative("i2");
        });
        awaitCalls(5);
        assertTrue(((IFullScreenClient) held).isReady("i1"));
        assertTrue(unity.calls().containsAll(Arrays.asList("OnAdLoaded(i1,{\"ecpm\":6})@UnityMain",
                "OnAdFailedToLoad(i2,{\"code\":-1,\"message\":\"notify not load ad creative\"})@UnityMain")));
    }

    @Test
    public void loadFailsWithoutPlacementOrBid() throws Exception {
        // empty loads an empty placement; unbid asks for a creative and a show without ever
        // loading, so it has no bid.
        IAdClient empty = create(2);
        IAdClient unbid = create(1);
        UnityRecorder.onUnityMain(() -> {
            ((IFullScreenClient) empty).load("");
            ((IBiddingAdClient) unbid).notifyLoadAdCreative("i1");
            ((IFullScreenClient) unbid).show("i1");
        });
        awaitCalls(5);
        String bidFailure = "{\"code\":-1,\"message\":\"get bidding token failed!{app id, placement id and bidder token are needed}\"}";
        // unbid's two failures come first, and the empty placement's failure arrives later; it is
        // reported both as a bidding failure and as a load failure, with the same error.
        assertEquals(Arrays.asList("OnInitialized(true)@UnityMain",
                "OnAdFailedToLoad(i1,{\"code\":-1,\"message\":\"BidResponse is null\"})@UnityMain",
                "OnAdFailedToShow(i1,{\"code\":-1,\"message\":\"interstitial ad is null or not loaded yet.\"})@UnityMain",
                "OnAdBiddingFailure(," + bidFailure + ")@UnityMain", "OnAdFailedToLoad(," + bidFailure + ")@UnityMain"),
                unity.calls());
    }
}
