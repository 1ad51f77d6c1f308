/*
 * Loads the native ad for placement 1003 from the ad server and checks its title and button text.
 * It registers an app TextView for the ad, shows the window, and waits for the impression callback
 * and its /track request. Clicking the view must then report the click and start
 * MarketAppWebActivity with the landing URL. The test builds that screen and checks its title,
 * URL, loaded page, progress bar and close button. The second test gives the page an intent link
 * with no data and expects the page to stay open.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.showWindow;
import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.SdkTestSupport;
import com.sdk.imp.webview.MarketAppWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import exchange.AdServer;

/**
 * Job 22: a native ad from the stand-in exchange, its impression on the app's view, and its click,
 * which opens its landing page in the SDK's web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdServer server;
    /**
     * Listener callbacks in arrival order; the first wait ends on any entry, so the assertion
     * after it catches a failure.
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
    public void loadsShowsAndOpensItsLandingPage() {
        NativeAd ad = new NativeAd("1003");
        ad.setListener(new NativeAd.NativeListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                heard.add("loaded");
            }

            @Override
            public void onFailed(int error) {
                heard.add("failed " + error);
            }
        });
        ad.setImpressionListener(new NativeAd.NativeImpressionListener() {
            @Override
            public void onAdClick() {
                heard.add("click");
            }

            @Override
            public void onAdImpression() {
                heard.add("impression");
            }
        });
        ad.load();
        waitFor("the ad", () -> !heard.isEmpty());
        assertEquals(List.of("loaded"), heard);
        assertEquals("Gem Garden", ad.getTitle());
        assertEquals("Install", ad.getButtonTxt());

        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(app);
        view.setText(ad.getTitle());
        app.setContentView(view);
        // The view is registered before the window shows, so the impression can fire as soon as it
        // becomes visible.
        ad.registerViewForInteraction(view);
        showWindow(app);
        waitFor("the impression", () -> heard.contains("impression"));
        // Only a /track request whose query starts with e=imp&id=n1 counts as this ad's
        // impression.
        waitFor("the impression tracking", () -> server.requests("/track").stream().anyMatch(q -> q.startsWith("e=imp&id=n1")));

        view.performClick();
        // peekNextStartedActivity leaves the intent in place so it can still be taken and checked
        // below.
        waitFor("the page", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(heard.contains("click"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), intent.getComponent().getClassName());
        MarketAppWebActivity page = Robolectric.buildActivity(MarketAppWebActivity.class, intent).setup().get();
        // The landing path is joined to the server's base URL, so both the shown URL and the
        // loaded one must point back at this server.
        String url = server.url() + "/landing/n1";
        assertEquals("Gem Garden", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(url, ((TextView) page.findViewById(R.id.webview_url)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page reports its progress: the bar runs ahead a little, and goes at the end
        ProgressBar bar = page.findViewById(R.id.progressbar_Horizontal);
        // A progress of 30 from the page shows as 36 on the bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(36, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // At 100 the bar is hidden with GONE, not just filled.
        assertEquals(View.GONE, bar.getVisibility());

        page.findViewById(R.id.browser_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anIntentLinkWithNoDataLeavesThePageOpen() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        MarketAppWebActivity.startActivity(app, server.url() + "/landing/n1", "Gem Garden");
        MarketAppWebActivity page = Robolectric.buildActivity(MarketAppWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The link carries only a fallback URL, with no data for an intent, and handling it must
        // leave the page open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent:#Intent;S.browser_fallback_url=weixin://dl/chat;end");
        assertFalse(page.isFinishing());
    }
}
