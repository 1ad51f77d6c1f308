/*
 * Checks that a VideoCardAd with setVideoOnlyWifi(true) fails without fetching its media on the
 * default network. It then switches Robolectric's ConnectivityManager to a connected Wi-Fi network
 * and expects a view and one media request. load() builds a fresh card each time and waits for
 * either callback, which stores the view or the error code in a shared list.
 */
package com.sdk.api;

import static com.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import exchange.AdServer;

/**
 * A video card that plays on Wi-Fi only fetches no video away from Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOnlyWifiTest {
    private AdServer server;
    /**
     * One entry per load: the splash View on success or the Integer error code on failure.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServerAndInit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        SdkTestSupport.stopServer(server);
    }

    private void load() {
        // Cleared so the second load's outcome is at index 0.
        results.clear();
        VideoCardAd card = new VideoCardAd(RuntimeEnvironment.getApplication(), "1004", null);
        card.setVideoOnlyWifi(true);
        card.load(new VideoCardAd.VideoCardAdLoadListener() {
            @Override
            public void onLoadSuccess(View splashView, int adType, int pcache) {
                results.add(splashView);
            }

            @Override
            public void onFailed(int errorCode) {
                results.add(errorCode);
            }
        });
        waitFor("the card", () -> !results.isEmpty());
    }

    @Test
    public void onlyOnWifiIsTheVideoFetched() {
        // the phone network
        load();
        // Off Wi-Fi the card fails with UNKNOWN_ERROR, and no request for the media file has
        // reached the server.
        assertEquals(List.of(InternalAdError.UNKNOWN_ERROR.getErrorCode()), results);
        assertTrue(server.requests("/media/v1.mp4").isEmpty());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network, subtype 0, available and connected, becomes the active one for the next
        // load.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        load();
        assertTrue(results.get(0) instanceof View);
        // Exactly one media request in total, so the fetch came only from the Wi-Fi load.
        assertEquals(1, server.requests("/media/v1.mp4").size());
    }
}
