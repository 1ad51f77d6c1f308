package com.sdk.api;

import static com.sdk.SdkTestSupport.find;
import static com.sdk.SdkTestSupport.tapLink;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sdk.SdkTestSupport;
import com.sdk.imp.base.HtmlBannerWebView;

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
public class BannerViewTest {
    private AdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    private BannerView banner(String posId) {
        BannerView banner = new BannerView(activity);
        banner.setPosId(posId);
        banner.setBannerAdListener(new BannerView.BannerListener() {
            @Override
            public void onBannerClicked(BannerView b) {
                events.add("clicked");
            }

            @Override
            public void onBannerFailed(BannerView b, int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onBannerImpression(BannerView b) {
                events.add("impression");
            }

            @Override
            public void onBannerLoaded(BannerView b, int pcache) {
                events.add("loaded " + b.getPrice());
            }

            @Override
            public void onBannerPrepared(BannerView b) {
            }
        });
        return banner;
    }

    @Test
    public void biddingBannerLoadsAboveTheFloorShowsAndOpensTheStoreOnATap() {
        BannerView banner = banner("1001");
        banner.setRequestMode(2);
        banner.setPrefabEcpm(0.3);
        activity.setContentView(banner);
        SdkTestSupport.showWindow(activity);
        banner.loadAd();
        waitFor("the banner", () -> events.contains("loaded 0.35"));
        assertTrue(server.requests("/ads").get(0).contains("mode=2&preload=0"));
        assertTrue(server.requests("/ads").get(0).contains("bidf=0.3"));
        HtmlBannerWebView web = find(banner, HtmlBannerWebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Sort Master"));

        waitFor("the impression", () -> events.contains("impression"));
        waitFor("the impression beacon", () -> server.requests("/track").stream().anyMatch(q -> q.startsWith("e=imp&id=b1&")));

        tapLink(web);
        waitFor("the store", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.sortmaster&referrer=utm_source%3Dads", store.getDataString());
        assertTrue(events.contains("clicked"));
        waitFor("the click beacon", () -> server.requests("/track").stream().anyMatch(q -> q.startsWith("e=click&id=b1&")));
    }

    @Test
    public void failuresReachTheBannerListener() {
        banner("").loadAd();
        banner("2999").loadAd();
        waitFor("both failures", () -> events.size() == 2);
        assertTrue(events.contains("failed 129"));
        assertTrue(events.contains("failed 114"));
    }
}
