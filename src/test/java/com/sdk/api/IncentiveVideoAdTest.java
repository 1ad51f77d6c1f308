/*
 * Loads the rewarded video for placement 1004 from the ad server and checks the requests the
 * server saw. It then plays the video in IncentiveVideoPlayActivity, which the test builds from
 * the intent the ad started, because Robolectric only records the start. The test waits for each
 * tracking path, then opens the end card the same way and works its buttons. The callbacks
 * recorded in heard show which stage the ad has reached. The second test takes the network away
 * and expects both load paths to fail.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.showWindow;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sdk.SdkTestSupport;
import com.sdk.imp.IncentiveVideoPlayActivity;
import com.sdk.imp.VCViewL;
import com.sdk.imp.VideoAdDetailLandscapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import exchange.AdServer;

/**
 * Job 21: an incentive video from the stand-in exchange, through its VAST wrapper, played to the
 * end with its tracking, then its end card and the card's call to action.
 */
@RunWith(RobolectricTestRunner.class)
public class IncentiveVideoAdTest {
    private AdServer server;
    /**
     * Listener callbacks in arrival order; the tests compare the whole list, so extra or reordered
     * callbacks fail them.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
        // the player reads any file as a video of 2 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    /**
     * True once the server has received any request on /track/v1/ followed by the event name.
     */
    private boolean tracked(String event) {
        return !server.requests("/track/v1/" + event).isEmpty();
    }

    /** The rewarded ad of placement 1004, each of its callbacks noted in heard. */
    private IncentiveVideoAd ad() {
        // Built on the application context, not an activity; show() later starts the player from
        // it.
        IncentiveVideoAd ad = new IncentiveVideoAd(RuntimeEnvironment.getApplication(), "1004");
        ad.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveVideoAdListener() {
            @Override
            public void onAdLoaded(int num) {
                heard.add("loaded");
            }

            @Override
            public void onAdLoadFailed(int error) {
                heard.add("failed " + error);
            }

            @Override
            public void onAdShow() {
                heard.add("show");
            }

            @Override
            public void onFinished() {
                heard.add("finished");
            }

            @Override
            public void onViewShowFail(String msg) {
                heard.add("show failed");
            }
        });
        return ad;
    }

    @Test
    public void loadsPlaysTracksAndEndsOnTheCard() {
        IncentiveVideoAd ad = ad();
        ad.load();
        waitFor("the video", () -> !heard.isEmpty());
        // Exactly one callback, and it is loaded, so no failure came alongside it.
        assertEquals(List.of("loaded"), heard);
        // the wrapper was followed to the document and the media fetched
        assertEquals(1, server.requests("/vast/v1").size());
        assertEquals(1, server.requests("/media/v1.mp4").size());

        // show() must report success and leave an intent for the player screen.
        assertTrue(ad.show());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(IncentiveVideoPlayActivity.class, intent).setup().get();
        // The ad view is checked as soon as the player is built, before its window shows.
        assertTrue(ad.getAdView() instanceof VCViewL);
        showWindow(player);
        // With every file read as a 2 s video, the player finishes itself once the clock passes
        // the end; waitFor drives that clock.
        waitFor("the end", player::isFinishing);
        // finished is not yet reported here; it arrives only when the end card closes.
        assertEquals(List.of("loaded", "show"), heard);
        for (String event : new String[]{"wrapper-impression", "impression", "creativeView", "start", "firstQuartile",
                "midpoint", "thirdQuartile", "progress", "complete"}) {
            // Tracking requests may land after the player finishes, so each event is waited on
            // rather than asserted, and their order is not checked.
            waitFor(event, () -> tracked(event));
        }

        // a landscape video ends on the landscape card
        Intent card = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoAdDetailLandscapeActivity.class.getName(), card.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(VideoAdDetailLandscapeActivity.class, card).setup().get();
        assertEquals("Tube Racer", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Play now", ((TextView) detail.findViewById(R.id.btn_calltoaction)).getText().toString());
        assertEquals(4.6f, ((RatingBar) detail.findViewById(R.id.item_rating)).getRating(), 0.01f);
        // its companion is reported on the first showing, and its image shown once it arrives
        waitFor("the companion view", () -> tracked("companion-view"));
        // Passes only once the cover holds a bitmap 300 px wide, not merely any drawable.
        waitFor("the cover", () -> ((ImageView) detail.findViewById(R.id.iv_cover_image)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_cover_image)).getDrawable()).getBitmap().getWidth() == 300);

        // its call to action leads through the click url to the store
        detail.findViewById(R.id.btn_calltoaction).performClick();
        waitFor("the store", () -> {
            // getNextStartedActivity consumes each intent it returns, so any earlier intent that
            // is not the store link is dropped on that poll.
            Intent store = shadowOf(detail).getNextStartedActivity();
            return store != null && store.getDataString().startsWith("market://details?id=com.example.tuberacer");
        });
        waitFor("the click tracking", () -> tracked("click"));

        detail.findViewById(R.id.iv_close).performClick();
        waitFor("the close", detail::isFinishing);
        // Closing the card is what produces finished.
        assertEquals(List.of("loaded", "show", "finished"), heard);
        waitFor("the exit", () -> tracked("exitFullscreen"));
    }

    @Test
    public void offlineTheLoadAndThePreloadFail() {
        // A null active network makes the device offline for everything that follows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        IncentiveVideoAd ad = ad();
        ad.load();
        waitFor("the load", () -> !heard.isEmpty());
        // The preload starts only after the load has already failed, so the order in heard is
        // fixed: load failure first, then preload failure, both with 115.
        ad.preLoadAd(1, new IncentiveVideoAd.IncentiveVideoPreLoadAdListener() {
            @Override
            public void onAdPreLoaded(int num) {
                heard.add("preloaded");
            }

            @Override
            public void onAdPreLoadFailed(int error) {
                heard.add("preload failed " + error);
            }
        });
        waitFor("the preload", () -> heard.size() == 2);
        assertEquals(List.of("failed 115", "preload failed 115"), heard);
    }
}
