package com.unity3d.ads.plugins.max.adx.tradplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tradplus.ads.base.TradPlusNetwork;
import com.tradplus.ads.open.TradPlusSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The legacy TradPlus cache: the best eCPM in [floor, ceiling), locks, renewal of a spent ad (the
 * branch that also renews an expired one; its clock, System.currentTimeMillis, is not the test's).
 */
@RunWith(RobolectricTestRunner.class)
public class TradPlusAdCacheTest {

    @Test
    public void bestInRangeLockedOnceAndSpentAdsRenewed() {
        TradPlusNetwork.units.put("c-1", 1.0);
        TradPlusNetwork.units.put("c-2", 2.0);
        TradPlusNetwork.units.put("c-3", 3.0);
        TradPlusSdk.initSdk(RuntimeEnvironment.getApplication(), "tp-app");
        TradPlusAdCache cache = new TradPlusAdCache(1, Arrays.asList("c-1", "c-2", "c-3"));
        shadowOf(Looper.getMainLooper()).idle();

        TradPlusAd best = cache.getAd(1.0, 3.0);
        assertEquals("c-2", best.getRequestUnitId());
        best.lock("max-1");
        assertEquals("c-1", cache.getAd(1.0, 3.0).getRequestUnitId());
        cache.getAd(1.0, 3.0).lock("max-2");
        assertNull(cache.getAd(1.0, 3.0));
        best.unlock();
        assertSame(best, cache.getAd(1.0, 3.0));

        // A spent ad is renewed in its slot: the new one serves once loaded.
        ((TradPlusInterstitialClient) best).show(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(best.isReady());
        assertNull(cache.getAd(1.5, 2.5));
        shadowOf(Looper.getMainLooper()).idle();
        TradPlusAd renewed = cache.getAd(1.5, 2.5);
        assertEquals("c-2", renewed.getRequestUnitId());
        assertNotSame(best, renewed);
    }

    @Test
    public void aDestroyedAdRetriesNoMore() {
        TradPlusNetwork.units.put("d-1", 1.0);
        TradPlusSdk.initSdk(RuntimeEnvironment.getApplication(), "tp-app");
        TradPlusAdCache cache = new TradPlusAdCache(1, Arrays.asList("d-1", "d-9"));
        shadowOf(Looper.getMainLooper()).idle();
        // d-9 gets no fill and retries in 12 s; renewing its slot destroys it, the new ad retries in 24 s
        cache.refresh("d-1");
        shadowOf(Looper.getMainLooper()).idle();
        long loads = loads("d-9");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(loads, loads("d-9"));
    }

    private static long loads(String unitId) {
        return ShadowLog.getLogsForTag("TradPlus").stream().filter(l -> l.msg.equals("loadAd " + unitId)).count();
    }
}
