/*
 * Exercises ad requests made through AdRequestController against the AdServer or local HttpServer
 * fixtures. It checks the query sent to /ads and the Ad fields read from the answer, the error
 * code for each kind of failing answer, and a per-placement cache that is reused until its ads are
 * shown or abandoned. It also checks that a load without network leaves a load already running for
 * the same placement alone. load() wraps one controller call and waits for whichever listener
 * callback comes first. Some tests point the MarketConfig server property and REQUEST_PATH at
 * fixtures, which changes process-wide settings.
 */
package com.sdk.imp.internal.loader;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.sdk.SdkTestSupport;
import com.sdk.api.AdStatus;
import com.sdk.imp.internal.AdRequestController;
import com.sdk.imp.internal.AdResponse;
import com.sdk.imp.internal.ReportFactory;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import exchange.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    /**
     * Loads posid as the ad views do, through AdRequestController.
     */
    private static AdResponse load(String posid, int mode, Map<String, String> extras) {
        // A one-element array lets the anonymous listener store the answer from inside.
        final AdResponse[] answer = new AdResponse[1];
        AdRequestController controller = new AdRequestController(posid);
        controller.setRequestModel(mode);
        controller.setExtraParams(extras);
        controller.setListener(new AdRequestController.UsAdListener() {
            @Override
            public void onAdLoaded(AdResponse response) {
                answer[0] = response;
            }

            @Override
            public void onFailed(AdResponse response) {
                answer[0] = response;
            }
        });
        controller.load();
        // Success and failure fill the same slot, so callers read getAds or getErrorCode from it.
        waitFor("the answer for " + posid, () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void asksWithThePlacementAndDeviceAndReadsTheAnswer() throws Exception {
        List<Ad> ads = load("1001", 2, Collections.singletonMap("bidf", "0.3")).getAds();
        String query = server.requests("/ads").get(0);
        for (String field : new String[]{"posid=1001", "num=10", "mode=2", "appkey=test-key", "pkg=ball.sort.color.puz.game.puzzle", "eea=0", "npa=0", "bidf=0.3"}) {
            // Wrapping the query in ampersands makes each field match whole, so "num=10" cannot
            // match inside "num=100".
            assertTrue(field, ("&" + query + "&").contains("&" + field + "&"));
        }
        assertEquals(1, ads.size());
        Ad ad = ads.get(0);
        assertEquals("Sort Master", ad.getTitle());
        // A delta of 0 demands the exact float price.
        assertEquals(0.35f, ad.getPrice(), 0);
        assertEquals(2, ad.getAppShowType());
        assertEquals(320, ad.getWidth());
        assertEquals(50, ad.getHeight());
        // The ad's HTML arrives Base64-encoded and must contain the finishLoad link.
        assertTrue(new String(Base64.decode(ad.getHtml(), Base64.DEFAULT), "UTF-8").contains("mobsdk://finishLoad"));
        // Click tracking is kept as a JSON array in string form.
        assertEquals(server.url() + "/track?e=click&id=b1", new JSONArray(ad.getClickTrackingUrl()).getString(0));
        assertEquals(server.url() + "/report", MarketConfig.getKeyRp());
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        HttpServer fixture = SdkTestSupport.fixture("/status", 500, "down", "/text", 200, "<html>not json</html>",
                "/refused", 200, "{\"code\":3,\"msg\":\"unknown app\"}", "/none", 200, "{\"code\":0,\"ads\":[]}");
        System.setProperty(MarketConfig.SERVER_SETTING, SdkTestSupport.url(fixture));
        String[] paths = {"/status", "/text", "/refused", "/none"};
        // A 500 status gives ERROR_HTTP_STATUS; both a non-JSON body and an answer with code 3
        // give ERROR_BAD_RESPONSE; an empty ads list gives 114.
        int[] codes = {AppLoader.ERROR_HTTP_STATUS, AppLoader.ERROR_BAD_RESPONSE, AppLoader.ERROR_BAD_RESPONSE, 114};
        for (int i = 0; i < paths.length; i++) {
            MarketConfig.REQUEST_PATH = paths[i];
            assertEquals(paths[i], codes[i], load("1005", 1, null).getErrorCode());
        }
        fixture.stop(0);
        // With the fixture stopped, nothing answers, so ERROR_NO_RESPONSE is given.
        assertEquals(AppLoader.ERROR_NO_RESPONSE, load("1005", 1, null).getErrorCode());
        // A placement id that is not a number fails with 100.
        assertEquals(100, load("12a", 1, null).getErrorCode());
    }

    @Test
    public void servesItsCacheUntilTheAdsAreShownOrAbandonedOrExpire() throws Exception {
        load("1002", 1, null);
        // The second load is served from the cache: two ads, and still only one request to /ads.
        List<Ad> cached = load("1002", 1, null).getAds();
        assertEquals(1, server.requests("/ads").size());
        assertEquals(2, cached.size());

        // Once both cached ads are marked, the first with the two-argument form and the second as
        // abandoned, the next load goes to the server again.
        ReportFactory.updateAdStatus("1002", cached.get(0));
        ReportFactory.updateAdStatus("1002", cached.get(1), AdStatus.ABANDON);
        assertEquals(2, load("1002", 1, null).getAds().size());
        assertEquals(2, server.requests("/ads").size());

        long now = System.currentTimeMillis();
        // A pcache of 60 seconds: an ad created 59000 ms ago is still available, and one created
        // 61000 ms ago is not.
        assertTrue(new Ad(new JSONObject().put("pcache", 60).put("create_time", now - 59000)).isAvailAble());
        assertFalse(new Ad(new JSONObject().put("pcache", 60).put("create_time", now - 61000)).isAvailAble());
    }

    @Test
    public void aLoadWithoutNetworkLeavesTheRunningLoadForItsPlacementAlone() throws Exception {
        // a server that holds its answers until released
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 picks a free port on the loopback address.
        HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        held.createContext("/", exchange -> {
            asked.incrementAndGet();
            try {
                // Each handler blocks until release; an interruption is ignored and the answer is
                // still sent.
                release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{\"code\":0,\"ads\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached thread pool lets a second request be accepted while the first handler is
        // blocked, which the count below depends on.
        held.setExecutor(Executors.newCachedThreadPool());
        held.start();
        System.setProperty(MarketConfig.SERVER_SETTING, SdkTestSupport.url(held));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the first and third loads run with the original network.
        NetworkInfo active = network.getActiveNetworkInfo();
        final AdResponse[] answers = new AdResponse[3];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            AdRequestController controller = new AdRequestController("1006");
            controller.setListener(new AdRequestController.UsAdListener() {
                @Override
                public void onAdLoaded(AdResponse response) {
                    answers[n] = response;
                }

                @Override
                public void onFailed(AdResponse response) {
                    answers[n] = response;
                }
            });
            // the second load finds no network
            shadowOf(network).setActiveNetworkInfo(i == 1 ? null : active);
            controller.load();
            if (i == 0) {
                // Waiting until the first request has reached the server makes the next two loads
                // start while it is held.
                waitFor("the first request", () -> asked.get() == 1);
            }
        }
        // The load without network fails with 115 straight away, without touching the held
        // request.
        assertEquals(115, answers[1].getErrorCode());
        // The pause gives the third load time to send a request of its own, if it were going to.
        Thread.sleep(500);
        // the third load waits for the first
        assertEquals(1, asked.get());
        // Releasing the held request lets the first load answer, and the third answers with it.
        release.countDown();
        waitFor("both answers", () -> answers[0] != null && answers[2] != null);
        held.stop(0);
    }
}
