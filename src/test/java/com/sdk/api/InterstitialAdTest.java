/*
 * Tests the interstitial and common-ad classes against the ad server started in setUp. It covers
 * loading and showing an InterstitialAd, and the background colour InterstitialActivity keeps or
 * takes. It covers reloading a CommonAdView, and dropping results that fall due after onDestroy,
 * whether from CommonAdView or CommonAdControllerCenter. It also covers how the controller centre
 * and the banner controller handle an ad of unknown type and a second banner. bannerAds() fetches
 * real banner ads for placement 1001 with AdRequestController, for the tests that feed controllers
 * directly.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sdk.SdkTestSupport;
import com.sdk.imp.AbstractCommonAdController;
import com.sdk.imp.CommonAdControllerCenter;
import com.sdk.imp.CommonBannerAdController;
import com.sdk.imp.InterstitialActivity;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.loader.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class InterstitialAdTest {
    private AdServer server;
    /**
     * Callback names recorded by the listeners of commonAdView and of the controller centre.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    @Test
    public void theScreenKeepsItsBackdropOrTheColourGiven() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final InterstitialAd ad = new InterstitialAd(host, "1002");
        // A one-element array so the anonymous listener can set the flag the wait reads.
        final boolean[] loaded = new boolean[1];
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
            }

            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissed() {
            }
        });
        ad.loadAd();
        waitFor("the ad", () -> loaded[0]);

        // The SDK only records the start of InterstitialActivity, so the test builds the screen
        // from the recorded intent.
        ad.showAd(1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // the orientation is no colour: the screen keeps its backdrop
        assertEquals(screen.getColor(R.color.common_ad_default_bg),
                ((ColorDrawable) screen.findViewById(R.id.ll_ad_body_inner).getBackground()).getColor());

        // and a colour given is kept, opaque ones too
        InterstitialActivity.startActivity(host, new CommonAdView(host), null, 5, Color.BLUE);
        screen = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.ll_ad_body_inner).getBackground()).getColor());
    }

    /**
     * Placement 1002, recording loaded or failed with its code in heard; clicks and impressions
     * are ignored.
     */
    private CommonAdView commonAdView(Activity host) {
        CommonAdView view = new CommonAdView(host);
        view.setPosId("1002");
        view.setCommonAdLoadListener(new CommonAdView.CommonLoadListener() {
            @Override
            public void onAdLoaded(CommonAdView v) {
                heard.add("loaded");
            }

            @Override
            public void onAdFailed(CommonAdView v, int error) {
                heard.add("failed " + error);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
            }
        });
        return view;
    }

    @Test
    public void aViewLoadsAgainOnceItsLoadEnded() {
        CommonAdView view = commonAdView(Robolectric.buildActivity(Activity.class).setup().get());
        view.loadAd();
        // The first load must end before the second call, which this test requires to start a
        // fresh load rather than be ignored.
        waitFor("the ad", () -> !heard.isEmpty());
        view.loadAd();
        // Waits for a second entry rather than a particular name, so a failure would also end the
        // wait and then break the assertion.
        waitFor("the next ad", () -> heard.size() == 2);
        assertEquals(List.of("loaded", "loaded"), heard);
    }

    /**
     * The game asks from its own thread, offline, and the screen goes before the failure is told.
     */
    @Test
    public void aResultDueAfterTheViewIsDestroyedIsDropped() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        CommonAdView view = commonAdView(Robolectric.buildActivity(Activity.class).setup().get());
        // loadAd runs on a thread that is not the main looper, and join makes sure the call has
        // returned before destroy.
        Thread game = new Thread(view::loadAd);
        game.start();
        game.join();
        // onDestroy comes before the main looper runs, so any failure posted there falls due after
        // the view is destroyed.
        view.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list shows the posted failure reached no listener.
        assertTrue(heard.isEmpty());
    }

    /**
     * Requests placement 1001 directly and returns the ads of the first response. A failure is
     * ignored, so it shows up as a timeout in waitFor. Callers take indexes 0 and 1, so the
     * response must hold at least two ads.
     */
    private static List<Ad> bannerAds() {
        final List<Ad> ads = new ArrayList<>();
        AdRequestController request = new AdRequestController("1001");
        request.setListener(new AdRequestController.UsAdListener() {
            @Override
            public void onAdLoaded(AdResponse response) {
                ads.addAll(response.getAds());
            }

            @Override
            public void onFailed(AdResponse response) {
            }
        });
        request.load();
        waitFor("the banner ads", () -> !ads.isEmpty());
        return ads;
    }

    @Test
    public void anAdOfNoKnownTypeOnlyFailsAndAResultAfterDestroyIsDropped() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final CommonAdControllerCenter center = new CommonAdControllerCenter(host);
        center.setPosid("1001");
        center.setListener(new CommonAdControllerCenter.CommonAdControlCallBack() {
            @Override
            public void onViewPrepared(View adView) {
                heard.add("prepared");
            }

            @Override
            public void onViewPrepareFailed(int code) {
                heard.add("failed " + code);
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onAdClick() {
            }
        });
        // A real banner is first taken to prepared, and heard is then cleared so only the later
        // reports are checked.
        center.commonAdControl(bannerAds().get(0));
        waitFor("the banner", () -> heard.contains("prepared"));
        heard.clear();

        // the banner's controller is not handed the ad it cannot show
        center.commonAdControl(Ad.createAd("com.example.unknown"));
        // A second of UI time lets any late report arrive; exactly one failure with code 108 must
        // come, and nothing from the banner controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("failed 108"), heard);

        // a result posted from another thread that runs after destroy reaches no one
        heard.clear();
        // The call is made off the main thread so its result is posted, and destroy runs before
        // the looper delivers it.
        Thread other = new Thread(() -> center.commonAdControl(Ad.createAd("com.example.unknown")));
        other.start();
        other.join();
        center.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);
    }

    @Test
    public void aSecondBannerReplacesTheFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A set counts distinct views, so only views from two different loads could make it larger
        // than one.
        final Set<View> prepared = new HashSet<>();
        final List<String> ready = new ArrayList<>();
        CommonBannerAdController controller = new CommonBannerAdController(host, "1001",
                new AbstractCommonAdController.CommonAdControlInterface() {
                    @Override
                    public void onViewPrepared(View view) {
                        prepared.add(view);
                    }

                    @Override
                    public void onViewPrepareFailed(int code) {
                    }

                    @Override
                    public void onImpression() {
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onWebViewReady() {
                        ready.add("ready");
                    }
                });
        List<Ad> ads = bannerAds();
        controller.adControl(ads.get(0));
        // The second ad is given right after the first, before the first has finished loading.
        controller.adControl(ads.get(1));
        waitFor("the banner", () -> !ready.isEmpty());
        // An extra second gives a still-running first banner time to report, which would make
        // either assertion fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // only the second banner is still loading and reporting
        assertEquals(1, prepared.size());
        assertEquals(List.of("ready"), ready);
    }
}
