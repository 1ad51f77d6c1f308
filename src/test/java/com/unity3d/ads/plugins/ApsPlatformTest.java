/*
 * Starts the host and plugin in test mode, makes the APS initializer by class name and initializes
 * it twice, first with an empty app key and then with a real one, checking registration, test
 * mode, versions and that it makes no ad client. The second test empties the manifest meta-data
 * and the collector's cached copy to show that a missing version reads as the string "null".
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amazon.device.ads.AdRegistration;
import com.unity3d.ads.plugins.debugger.version.PlatformInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        // An empty key answers OnInitialized(false) and registers nothing.
        assertFalse(AdRegistration.isInitialized());
        UnityRecorder.onUnityMain(() -> aps.Initialize("aps-app", unity));
        PlatformHost.settle();

        assertEquals(Arrays.asList("OnInitialized(false)@UnityMain", "OnInitialized(true)@UnityMain"), unity.calls());
        assertTrue(AdRegistration.isInitialized());
        assertTrue(AdRegistration.isTestMode());
        PlatformInfo versions = VersionsCollector.getAllVersions().get("APS");
        assertEquals(AdRegistration.getVersion(), versions.getSdkVersion());
        assertEquals("1.9.0", versions.getPluginVersion());
        // Any client type gives null, as the platform has no ad clients.
        assertNull(aps.CreateClient(1, unity));
    }

    @Test
    public void aManifestWithoutMetaDataReadsNullVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // The collector keeps meta-data in a static field; it is reset by reflection so the
        // emptied manifest is read again.
        Field cache = VersionsCollector.class.getDeclaredField("cachedMetaData");
        cache.setAccessible(true);
        cache.set(null, null);
        assertEquals("null", VersionsCollector.getPluginModuleVersion(app, "LIB_AD_APS_VERSION"));
    }
}
