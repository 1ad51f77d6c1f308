/*
 * Initializes the plugin and then the Facebook initializer, made by class name, twice in one
 * process, reading the log lines of the Audience Network and BiddingKit classes to see what each
 * call set up. Before the second call the do-not-sell and privacy-refused flags are set, so its
 * data processing options change while the SDK start is not repeated.
 */
package com.unity3d.ads.plugins;

import static com.unity3d.ads.plugins.FacebookPlatformTest.await;
import static com.unity3d.ads.plugins.FacebookPlatformTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 16's start, in a fresh JVM: the Facebook SDKs are set up once per process. */
@RunWith(RobolectricTestRunner.class)
public class FacebookInitTest {

    @Test
    public void initSetsDataProcessingAndStartsBothSdksOnce() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, new UnityRecorder(), new UnityRecorder()));
        Initializer facebook = FacebookPlatformTest.byName("com.unity3d.ads.plugins.facebook.FacebookInitializer");
        UnityRecorder unity = new UnityRecorder();
        UnityRecorder.onUnityMain(() -> facebook.Initialize("fb-app", unity));
        // Init answers asynchronously, so the test waits for the first call before reading the
        // logs.
        await(() -> unity.calls().size() == 1);
        assertEquals(Arrays.asList("OnInitialized(true)@UnityMain"), unity.calls());
        assertTrue(log("AudienceNetwork").containsAll(Arrays.asList("data processing options []",
                "test mode false", "initialized for ball.sort.color.puz.game.puzzle")));
        assertTrue(log("BiddingKit").contains("initialized for ball.sort.color.puz.game.puzzle"));

        // do-not-sell users get limited data use; the SDKs are not set up again
        PluginManager.setExtraParameter("configuration", "key_do_not_sell_region", "true");
        PluginManager.setExtraParameter("configuration", "key_privacy_refused", "true");
        UnityRecorder.onUnityMain(() -> facebook.Initialize("fb-app", unity));
        await(() -> unity.calls().size() == 2);
        assertTrue(log("AudienceNetwork").contains("data processing options [LDU] country 0 state 0"));
        // BiddingKit logs its start line once across both calls.
        assertEquals(1, log("BiddingKit").stream().filter(m -> m.startsWith("initialized")).count());
    }
}
