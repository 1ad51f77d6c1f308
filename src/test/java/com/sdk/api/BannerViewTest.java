/*
 * Drives a BannerView against the ad server that each test starts in setUp and stops in tearDown.
 * Each test builds an activity and, where the banner must count as on screen, shows its window
 * before loadAd. The tests then run the UI thread until the listener from banner() has added the
 * expected callback names to heard, and until the server has seen the matching /track requests.
 * The last test builds its own listener and checks only the failure code.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.showWindow;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class BannerViewTest {
    private AdServer server;
    /**
     * Names of the banner callbacks in the order they arrived, so a test can check counts as well
     * as presence.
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

    /**
     * Placement 1001, with the loaded, failed and impression callbacks recorded and the clicked
     * and prepared callbacks ignored.
     */
    private BannerView banner(Activity activity) {
        BannerView banner = new BannerView(activity);
        banner.setPosId("1001");
        banner.setBannerAdListener(new BannerView.BannerListener() {
            @Override
            public void onBannerClicked(BannerView b) {
            }

            @Override
            public void onBannerFailed(BannerView b, int errorCode) {
                heard.add("failed " + errorCode);
            }

            @Override
            public void onBannerImpression(BannerView b) {
                heard.add("impression");
            }

            @Override
            public void onBannerLoaded(BannerView b, int pcache) {
                heard.add("loaded");
            }

            @Override
            public void onBannerPrepared(BannerView b) {
            }
        });
        return banner;
    }

    private long impressionsTracked() {
        // Counts the /track requests whose query begins with e=imp&, that is, impression reports
        // the server actually received.
        return server.requests("/track").stream().filter(q -> q.startsWith("e=imp&")).count();
    }

    /**
     * A second ad loaded into the same view is seen, tracked and reported like the first.
     */
    @Test
    public void eachAdShownInTheViewCounts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = banner(activity);
        activity.setContentView(banner);
        // Without this the window stays hidden and no impression could ever fire.
        showWindow(activity);
        banner.loadAd();
        waitFor("the impression", () -> heard.contains("impression"));
        // The tracking request arrives apart from the callback, so it gets its own wait.
        waitFor("its tracking", () -> impressionsTracked() == 1);

        banner.loadAd();
        // The count must reach two: a view that reported once and then stayed silent would time
        // out here.
        waitFor("the second impression", () -> Collections.frequency(heard, "impression") == 2);
        waitFor("its tracking", () -> impressionsTracked() == 2);
    }

    /**
     * A banner under an opaque view drawn after it is not seen until the view goes.
     */
    @Test
    public void aBannerUnderAnOpaqueViewIsNotSeen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        BannerView banner = banner(activity);
        root.addView(banner);
        View cover = new View(activity);
        cover.setBackgroundColor(Color.WHITE);
        // Added after the banner, the cover is drawn over it, and its white background makes it
        // opaque.
        root.addView(cover);
        activity.setContentView(root);
        showWindow(activity);
        banner.loadAd();
        waitFor("the banner", () -> heard.contains("loaded"));
        // Fifty rounds of 20 ms advance the UI clock and real time by about a second, giving any
        // impression check time to run before the negative assertion.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertFalse(heard.contains("impression"));

        // Once the cover goes, the same banner must become visible and report its impression.
        root.removeView(cover);
        waitFor("the impression", () -> heard.contains("impression"));
    }

    /**
     * With no prepare-webview listener (as AdxBannerClient sets none) a failure still reaches the
     * banner listener.
     */
    @Test
    public void aFailureReachesTheBannerListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> failures = new ArrayList<>();
        // No placement is set and the window is never shown, so this load can only fail.
        BannerView banner = new BannerView(activity);
        banner.setBannerAdListener(new BannerView.BannerListener() {
            @Override
            public void onBannerClicked(BannerView b) {
            }

            @Override
            public void onBannerFailed(BannerView b, int errorCode) {
                failures.add(errorCode);
            }

            @Override
            public void onBannerImpression(BannerView b) {
            }

            @Override
            public void onBannerLoaded(BannerView b, int pcache) {
            }

            @Override
            public void onBannerPrepared(BannerView b) {
            }
        });
        banner.loadAd();
        // Running the posted tasks once is enough. The failure must come exactly once with code
        // 129, and List.of(129) would reject a second report.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(129), failures);
    }
}
