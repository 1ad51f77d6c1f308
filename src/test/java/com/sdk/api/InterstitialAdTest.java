package com.sdk.api;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.sdk.SdkTestSupport;
import com.sdk.imp.InterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class InterstitialAdTest {
    private AdServer server;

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
}
