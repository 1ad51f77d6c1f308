/*
 * Starts the plugin without building a host activity first, so initialization reports
 * OnInitialized(false) on Unity's main thread.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Job 10 without the host activity: the plugin reports false. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerNoHostTest {

    @Test
    public void initializeWithoutHostActivityReportsFalse() {
        UnityRecorder unity = new UnityRecorder();

        // One recorder serves as both arguments, so its list holds every call either of them
        // receives.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, unity, unity));

        assertEquals(Collections.singletonList("OnInitialized(false)@UnityMain"), unity.calls());
    }
}
