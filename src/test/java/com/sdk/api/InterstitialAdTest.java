package com.sdk.api;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.sdk.SdkTestSupport;
import com.sdk.imp.InterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class InterstitialAdTest {
    private AdServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    @Test
    public void loadsShowsCountsDownAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final InterstitialAd ad = new InterstitialAd(host, "1002");
        ad.setShowTimeMills(1);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded " + ad.getPrice());
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdDisplayed() {
                events.add("displayed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        });
        ad.loadAd();
        waitFor("the ad", () -> events.contains("loaded 2.5"));
        assertTrue(ad.isReady());

        ad.showAd(1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(ad.isReady());
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        SdkTestSupport.showWindow(screen);
        View close = screen.findViewById(R.id.iv_close);
        // the orientation is no colour: the screen keeps its backdrop
        assertEquals(screen.getColor(R.color.common_ad_default_bg),
                ((ColorDrawable) screen.findViewById(R.id.ll_ad_body_inner).getBackground()).getColor());
        assertEquals("1s", ((TextView) screen.findViewById(R.id.seconds_view)).getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        waitFor("the impression", () -> events.contains("displayed"));
        waitFor("the close button", () -> close.getVisibility() == View.VISIBLE);

        close.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("dismissed", events.get(events.size() - 1));
    }
}
