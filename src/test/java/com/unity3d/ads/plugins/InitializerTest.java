/*
 * Checks the Initializer base class through FakeInitializer, made by reflection as the game makes
 * platforms. The first test starts a host activity and the plugin, initializes on Unity's main
 * thread, creates clients of types 0 to 3, loads and shows three of them, and compares the full
 * callback list. The second test destroys the host first and expects Initialize to report false
 * without running the platform's initialize. Between steps, the main looper is idled so work
 * posted to the UI thread runs, and an empty onUnityMain task delivers callbacks queued for
 * Unity's main thread.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Job 12: a platform made by class name initializes and its clients report to the "2" callbacks. */
@RunWith(RobolectricTestRunner.class)
public class InitializerTest {

    /**
     * FakeInitializer is in this package, so unlike FacebookPlatformTest.byName, no setAccessible
     * is needed.
     */
    private static Initializer newPlatform() throws Exception {
        return (Initializer) Class.forName("com.unity3d.ads.plugins.FakeInitializer")
                .getDeclaredConstructor().newInstance();
    }

    /** As the game does first, on Unity's main thread; only the first call in a JVM counts. */
    private static void initializePlugin() {
        // Fresh recorders take the plugin's own messages, keeping them out of each test's list.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, true, new UnityRecorder(), new UnityRecorder()));
    }

    @Test
    public void platformInitializesOnceAndItsClientsReportOnUnityMainThread() throws Exception {
        ActivityController<UnityPlayerActivity> host = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        initializePlugin();
        Initializer platform = newPlatform();
        UnityRecorder unity = new UnityRecorder();

        // the platform reports twice (true, then false): the game hears the first, once
        UnityRecorder.onUnityMain(() -> platform.Initialize("app-key", unity));
        // Runs what Initialize posted to the UI thread; the platform's initialize must have run on
        // the main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), FakeInitializer.initializeThread);

        // Four slots for types 0 to 3; type 3 has no client.
        IAdClient[] clients = new IAdClient[4];
        UnityRecorder.onUnityMain(() -> {
            for (int type = 0; type < clients.length; type++) {
                clients[type] = platform.CreateClient(type, unity);
            }
            ((IBannerClient) clients[0]).load("b1", 320, 50, 1);
            ((IFullScreenClient) clients[1]).load("i1");
            ((IFullScreenClient) clients[2]).load("r1");
        });
        // FakeInitializer returns null for type 3, and CreateClient hands that back.
        assertNull(clients[3]);
        shadowOf(Looper.getMainLooper()).idle();
        UnityRecorder.onUnityMain(() -> {
            ((IBannerClient) clients[0]).show("b1");
            ((IFullScreenClient) clients[1]).show("i1");
            ((IFullScreenClient) clients[2]).show("r1");
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the callbacks still queued for Unity's main thread before the list is compared.
        UnityRecorder.onUnityMain(() -> { });

        List<String> expected = Arrays.asList(
                "OnInitialized(true)@UnityMain",
                "OnAdLoaded(b1,{\"ecpm\":1.5})@UnityMain",
                "OnAdLoaded(i1,{\"ecpm\":2.5})@UnityMain",
                "OnAdLoaded(r1,{\"ecpm\":3.5})@UnityMain",
                "OnAdImpression(b1)@UnityMain",
                "OnAdPaid(b1,1500,USD,null)@UnityMain",
                "OnAdImpression(i1)@UnityMain",
                "OnAdPaid(i1,2000,EUR,null)@UnityMain",
                "OnAdClosed(i1)@UnityMain",
                "OnAdImpression(r1)@UnityMain",
                "OnUserEarnedReward(r1)@UnityMain",
                "OnAdClosed(r1)@UnityMain");
        // There is one OnInitialized, although FakeInitializer reports twice; each RevenueAd shows
        // up as ecpm, and the rewarded show has no OnAdPaid because Rewarded sends none.
        assertEquals(expected, unity.calls());

        // the shown banner sits at the bottom of the host's content, and the logger saw each event
        Activity activity = host.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The layout gravity shows where load placed the banner inside the content frame.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The plugin's logger writes under the tag MPlugins: and names each ad by format, platform
        // and unit, as in Banner_Fake_b1.
        assertTrue(ShadowLog.getLogsForTag("MPlugins:").stream()
                .anyMatch(l -> l.msg.startsWith("【OnAdLoaded】") && l.msg.contains("Banner_Fake_b1")));
    }

    @Test
    public void withoutLiveHostActivityInitializeReportsFalse() throws Exception {
        // The host is built and then destroyed, so no live activity exists when Initialize runs.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().stop().destroy();
        initializePlugin();
        // Cleared because the static field may still hold a thread from the other test; null
        // afterwards shows initialize never ran.
        FakeInitializer.initializeThread = null;
        Initializer platform = newPlatform();
        UnityRecorder unity = new UnityRecorder();

        UnityRecorder.onUnityMain(() -> platform.Initialize("app-key", unity));
        shadowOf(Looper.getMainLooper()).idle();
        UnityRecorder.onUnityMain(() -> { });

        // False is reported on Unity's main thread without asking the platform.
        assertEquals(Arrays.asList("OnInitialized(false)@UnityMain"), unity.calls());
        assertNull(FakeInitializer.initializeThread);
    }
}
