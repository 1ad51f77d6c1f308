/*
 * Drives a video ad on an interstitial placement from load through click under Robolectric,
 * against an AdServer started before each test. The listener appends one word per callback to a
 * shared list, which the test polls with waitFor and then checks. After showAd, the test builds
 * the InterstitialActivity from the intent the host was asked to start and shows its window. It
 * then clicks the Mp4Viewer inside it and expects a click callback, a click beacon and a market
 * link to be started.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.find;
import static com.sdk.SdkTestSupport.showWindow;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sdk.SdkTestSupport;
import com.sdk.imp.InterstitialActivity;
import com.sdk.imp.player.Mp4Viewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import exchange.AdServer;

/**
 * Job 21, the interstitial's video path: a video ad on an interstitial placement plays through
 * CommonVideoAdController; its impression and its click reach the interstitial's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInterstitialTest {
    private AdServer server;
    /**
     * Callbacks in the order they arrive; a failed load shows up here as "failed" followed by its
     * code.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
        // Every media source reports a 2000 ms duration with no preparation delay, so the video
        // prepares at once and has a length to play through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    @Test
    public void aVideoAdShowsAsTheInterstitial() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = new InterstitialAd(host, "1004");
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
                heard.add("failed " + errorCode);
            }

            @Override
            public void onAdDisplayed() {
                heard.add("displayed");
            }

            @Override
            public void onAdClicked() {
                heard.add("clicked");
            }

            @Override
            public void onAdDismissed() {
                heard.add("dismissed");
            }
        });
        ad.loadAd();
        // Any callback ends the wait, not only onAdLoaded, so a failure stops it at once and the
        // equality below reports its code.
        waitFor("the ad", () -> !heard.isEmpty());
        assertEquals(List.of("loaded"), heard);
        assertTrue(ad.isReady());

        ad.showAd(1);
        // Robolectric records started activities without launching them, so the intent showAd sent
        // from the host is taken and used to build the activity it names.
        Activity screen = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        showWindow(screen);
        waitFor("the impression", () -> heard.contains("displayed"));
        // The start beacon shows that playback really began after the impression.
        waitFor("the start", () -> !server.requests("/track/v1/start").isEmpty());

        // a tap on the video is the ad's click: it is tracked and leads to the store
        find(screen.getWindow().getDecorView(), Mp4Viewer.class).performClick();
        waitFor("the click", () -> heard.contains("clicked"));
        waitFor("the click tracking", () -> !server.requests("/track/v1/click").isEmpty());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it; polling with get would remove it.
        waitFor("the store", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // The store link must carry the advertised package as its id.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.tuberacer"));
    }
}
