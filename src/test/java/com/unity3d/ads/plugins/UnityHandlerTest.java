/*
 * Feeds results straight into UnityHandler objects built for FakeInitializer clients and checks
 * which of them reach the recorder, then drives the clients themselves through failure paths.
 * handlerOf pairs a client with request params for its format and a transformed banner or
 * full-screen callback over the shared recorder, so every handler in a test writes to one list.
 * Calls are compared without their thread suffix, because here they run on the test's own thread.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.UnityHandler;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * UnityHandler's rules (which repeated results reach Unity) and the clients' error paths. Unity's
 * main thread is not set up here, so events reach the recorder at once on the test's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHandlerTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty recorder.
     */
    private final UnityRecorder unity = new UnityRecorder();

    private IAdClient client(int type) {
        // Type 0 is a banner client, 1 an interstitial and 2 a rewarded one, all reporting to the
        // shared recorder.
        return new FakeInitializer().CreateClient(type, unity);
    }

    private UnityHandler handlerOf(IAdClient client) {
        RequestParams params = new RequestParams.Builder(client.adFormat(), FakeInitializer.PLATFORM).build();
        // Format 0 picks the banner transform and any other format the full-screen one; the
        // recorder implements both callback types, so either cast works.
        return new UnityHandler(client, params, client.adFormat() == 0
                ? TransformCallbackFactory.transform((UnityBannerCallback2) unity)
                : TransformCallbackFactory.transform((UnityFullScreenCallback2) unity));
    }

    /** The calls without their threads. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (String call : unity.calls()) {
            // Cuts at the last '@', the separator that record puts before the thread name.
            events.add(call.substring(0, call.lastIndexOf('@')));
        }
        return events;
    }

    @Test
    public void onlyTheFirstLoadResultUnlessSingleClientOrBanner() {
        UnityHandler interstitial = handlerOf(client(1));
        interstitial.OnAdFailedToLoad("i", ErrorClient.create(3, "no fill"));
        // Dropped: the interstitial already gave a load result, the failure.
        interstitial.OnAdLoaded("i", MediationAd.create());
        UnityHandler rewarded = handlerOf(client(2));
        rewarded.OnAdLoaded("r", MediationAd.create());
        // Both rewarded loads reach Unity; the repeat is not filtered for this client.
        rewarded.OnAdLoaded("r", MediationAd.create());
        UnityHandler banner = handlerOf(client(0));
        banner.OnAdLoaded("b", MediationAd.create());
        // The banner's failure after its load reaches Unity too, since banners are not held to the
        // first-result rule.
        banner.OnAdFailedToLoad("b", ErrorClient.create(4, "expired"));

        assertEquals(Arrays.asList(
                "OnAdFailedToLoad(i,{\"code\":3,\"message\":\"no fill\"})",
                "OnAdLoaded(r,{})",
                "OnAdLoaded(r,{})",
                "OnAdLoaded(b,{})",
                "OnAdFailedToLoad(b,{\"code\":4,\"message\":\"expired\"})"), events());
    }

    @Test
    public void bannerImpressionsOnlyAfterShowAndFirstBiddingResultWins() {
        UnityHandler banner = handlerOf(client(0));
        // Ignored, because a banner impression counts only after CallShowAd.
        banner.OnAdImpression("b");
        banner.CallShowAd("b");
        banner.OnAdImpression("b");
        UnityHandler interstitial = handlerOf(client(1));
        // Interstitial impressions need no prior show call.
        interstitial.OnAdImpression("i");
        interstitial.OnAdBiddingFailure("i", ErrorClient.create(5, "lost", 7, "outbid", "120"));
        // Dropped: the bidding failure came first and wins.
        interstitial.OnAdBiddingSuccess("i", MediationAd.create());
        interstitial.setInterceptAdCreativeRequest("i", true);

        assertEquals(Arrays.asList(
                "OnAdImpression(b)",
                "OnAdImpression(i)",
                "OnAdBiddingFailure(i,{\"code\":5,\"message\":\"lost\",\"mediated_network_code\":7,"
                        + "\"mediated_network_message\":\"outbid\",\"load_latency\":\"120\"})"), events());
        assertFalse(interstitial.isInterceptAdCreativeRequest("i"));
    }

    @Test
    public void destroyedClientTellsUnityNothing() {
        IAdClient client = client(2);
        UnityHandler handler = handlerOf(client);
        // Destroying the client silences its handler, so the load, close and reward that follow
        // produce no calls.
        client.destroy("r");
        handler.OnAdLoaded("r", MediationAd.create());
        handler.OnAdClosed("r");
        handler.OnUserEarnedReward("r", null);

        assertTrue(client.isDestroyed());
        assertEquals(Collections.emptyList(), events());
    }

    @Test
    public void clientsFailWithoutHostActivityOrAdView() {
        IFullScreenClient interstitial = (IFullScreenClient) client(1);
        // No host activity exists yet, so both load and show fail with code -1 and the activity
        // message.
        interstitial.load("i");
        interstitial.show("i");

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        IBannerClient banner = (IBannerClient) client(0);
        // This banner id gets no view, so the load fails once the UI thread runs, with the adview
        // message.
        banner.load("nofill-b", 320, 50, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(
                "OnAdFailedToLoad(i,{\"code\":-1,\"message\":\"Activity is invalidate.\"})",
                "OnAdFailedToShow(i,{\"code\":-1,\"message\":\"Activity is invalidate.\"})",
                "OnAdFailedToLoad(nofill-b,{\"code\":-1,\"message\":\"adview is null\"})"), events());
        // An empty placement id or a null key is rejected with IllegalArgumentException; banners
        // throw UnsupportedOperationException from isReady.
        assertThrows(IllegalArgumentException.class, () -> banner.setExtraParameter("", "aps_unit_id", "x"));
        assertThrows(IllegalArgumentException.class, () -> interstitial.setExtraParameter("i", null, "x"));
        assertThrows(UnsupportedOperationException.class, () -> banner.isReady("nofill-b"));
    }
}
