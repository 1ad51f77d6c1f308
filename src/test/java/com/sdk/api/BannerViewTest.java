package com.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    /**
     * With no prepare-webview listener (as AdxBannerClient sets none) a failure still reaches the
     * banner listener.
     */
    @Test
    public void aFailureReachesTheBannerListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> failures = new ArrayList<>();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(129), failures);
    }
}
