package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.AdRegistration;
import com.unity3d.ads.plugins.debugger.version.PlatformInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 14: APS made by class name registers the app with the APS SDK; it has no ad clients. */
@RunWith(RobolectricTestRunner.class)
public class ApsPlatformTest {

    @Test
    public void apsRegistersTheAppInThePluginsTestMode() throws Exception {
        PlatformHost.startHostAndPlugin(true);
        Initializer aps = PlatformHost.platform("com.unity3d.ads.plugins.aps.ApsInitializer");
        UnityRecorder unity = new UnityRecorder();

        UnityRecorder.onUnityMain(() -> aps.Initialize("", unity));
        PlatformHost.settle();
        assertFalse(AdRegistration.isInitialized());
        UnityRecorder.onUnityMain(() -> aps.Initialize("aps-app", unity));
        PlatformHost.settle();

        assertEquals(Arrays.asList("OnInitialized(false)@UnityMain", "OnInitialized(true)@UnityMain"), unity.calls());
        assertTrue(AdRegistration.isInitialized());
        assertTrue(AdRegistration.isTestMode());
        PlatformInfo versions = VersionsCollector.getAllVersions().get("APS");
        assertEquals(AdRegistration.getVersion(), versions.getSdkVersion());
        assertEquals("1.9.0", versions.getPluginVersion());
        assertNull(aps.CreateClient(1, unity));
    }
}
