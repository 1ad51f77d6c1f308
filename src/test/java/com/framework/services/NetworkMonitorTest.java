/*
 * Checks NetworkMonitor through a UnityPlayerActivity and Robolectric's connectivity shadow: a
 * test sets the active network, fires onAvailable on each registered callback, then advances the
 * looper of the thread named network-thread. Register tells a new observer the current description
 * at once. Events are then told once, 1 s after the last, and only if the description changed. An
 * observer that heard the new value on registering is not told it again, while the others are.
 * After the only observer is unregistered no network callback stays registered.
 */
package com.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private void switchTo(int type) {
        // A connected, available NetworkInfo of the given type with subtype 0 becomes the active
        // one.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** System events reach the monitor's callback; then the network thread's clock runs on. */
    private void systemEvents(int count, long thenMillis) {
        for (int i = 0; i < count; i++) {
            // Each count fires onAvailable once on every registered callback.
            connectivity.getNetworkCallbacks().forEach(cb -> cb.onAvailable(null));
        }
        // Only the monitor's thread's clock moves, so its 1 s wait runs while the main looper is
        // untouched.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("network-thread")) {
                shadowOf(looper).idleFor(Duration.ofMillis(thenMillis));
            }
        }
    }

    @Test
    public void observersHearTheNetworkAndItsChanges() {
        switchTo(ConnectivityManager.TYPE_WIFI);
        List<String> heard = new ArrayList<>();
        INetworkObserver observer = heard::add;
        NetworkMonitor.Register(observer);
        // With WiFi active, registering tells WIFI before any event.
        assertEquals(List.of("WIFI"), heard);
        assertEquals("WIFI", NetworkMonitor.GetNetworkDescription());

        switchTo(ConnectivityManager.TYPE_VPN);
        systemEvents(1, 1000);
        assertEquals(List.of("WIFI", "vpn"), heard);

        NetworkMonitor.Unregister(observer);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aBurstOfEventsIsToldOnceASecondAfterTheLastAndOnlyOnAChange() {
        switchTo(ConnectivityManager.TYPE_WIFI);
        List<String> heard = new ArrayList<>();
        INetworkObserver observer = heard::add;
        NetworkMonitor.Register(observer);

        switchTo(ConnectivityManager.TYPE_VPN);
        // Three events then 600 ms, one more then 600 ms: 1200 ms after the first but only 600
        // after the last, so nothing yet; 400 ms more reaches 1000 after the last and vpn is told.
        systemEvents(3, 600);
        systemEvents(1, 600);
        assertEquals("each event restarts the second", List.of("WIFI"), heard);
        systemEvents(0, 400);
        assertEquals(List.of("WIFI", "vpn"), heard);

        // Events while vpn stays active change nothing, so after a full second nothing more is
        // told.
        systemEvents(2, 1000);
        assertEquals("no change, nothing told", List.of("WIFI", "vpn"), heard);
        NetworkMonitor.Unregister(observer);
    }

    @Test
    public void aChangeThatANewObserverSeesFirstStillReachesTheOthers() {
        switchTo(ConnectivityManager.TYPE_WIFI);
        List<String> heard = new ArrayList<>();
        List<String> late = new ArrayList<>();
        INetworkObserver observer = heard::add;
        INetworkObserver lateObserver = late::add;
        NetworkMonitor.Register(observer);

        switchTo(ConnectivityManager.TYPE_VPN);
        // Zero ms, so the change is still waiting when lateObserver registers and hears vpn at
        // once; the told change a second later reaches only the first observer.
        systemEvents(1, 0);
        NetworkMonitor.Register(lateObserver);
        systemEvents(0, 1000);
        NetworkMonitor.Unregister(observer);
        NetworkMonitor.Unregister(lateObserver);
        assertEquals(List.of("WIFI", "vpn"), heard);
        assertEquals(List.of("vpn"), late);
    }
}
