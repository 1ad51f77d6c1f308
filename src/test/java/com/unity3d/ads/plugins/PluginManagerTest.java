/*
 * Tests PluginManager's static helpers directly: initialization with a host activity, the consent
 * result derived from configuration extra parameters, placement ids parsed per platform and ad
 * style, and the adaptive banner height converted to pixels from a registered provider's size.
 * Extra parameters are stored under a group id and a key, and the helpers read them back from
 * there.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 10: initialize the plugin; extra parameters, consent, placement ids, adaptive banner height. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private static final String CONFIGURATION = PluginManager.EXTRA_PARAMETER_GROUP_ID_CONFIGURATION;

    @Test
    public void initializeReportsTrueOnUnityMainThreadAndMirrorsTheDevice() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityRecorder unity = new UnityRecorder();

        // The first argument turns test mode on, which isTestMode then reports.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(true, false, unity, unity));
        // An empty task posted after initialize waits for anything it queued on Unity's main
        // thread, so OnInitialized is recorded before the check.
        UnityRecorder.onUnityMain(() -> { });

        assertEquals(Collections.singletonList("OnInitialized(true)@UnityMain"), unity.calls());
        assertTrue(PluginManager.isTestMode());
        // The device info extra parameter is a JSON string whose device_id matches
        // DeviceId.getDeviceId().
        JSONObject device = new JSONObject(PluginManager.getExtraParameter(
                PluginManager.EXTRA_PARAMETER_GROUP_ID_DEVICE_INFO, PluginManager.EXTRA_PARAMETER_KEY_DEVICE_INFO));
        assertEquals(DeviceId.getDeviceId(), device.getString("device_id"));
    }

    @Test
    public void consentFollowsDoNotSellThenUmpStatus() {
        // With no UMP status set, consent is unknown and comes back null.
        assertNull(PluginManager.hasUserConsent());
        PluginManager.setExtraParameter(CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_UMP_CONSENT_STATUS, "1");
        assertEquals(Boolean.TRUE, PluginManager.hasUserConsent());

        // do-not-sell needs both the region and the refusal, and then wins over the UMP status
        PluginManager.setExtraParameter(CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_DO_NOT_SELL_REGION, "true");
        assertFalse(PluginManager.isDoNotSell());
        // The refused flag is given in upper case and still counts as true.
        PluginManager.setExtraParameter(CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_PRIVACY_REFUSED, "TRUE");
        assertTrue(PluginManager.isDoNotSell());
        // With do-not-sell active, consent is FALSE even though the UMP status is still "1".
        assertEquals(Boolean.FALSE, PluginManager.hasUserConsent());

        PluginManager.setExtraParameter(CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_PRIVACY_REFUSED, null);
        // Setting a key to null clears it; with UMP status "4", consent is null again, the same as
        // having no status.
        PluginManager.setExtraParameter(CONFIGURATION, PluginManager.EXTRA_PARAMETER_KEY_UMP_CONSENT_STATUS, "4");
        assertNull(PluginManager.hasUserConsent());
    }

    @Test
    public void placementIdsPerPlatformAndAdStyle() {
        Platform max = new Platform(50027, "Applovin_Max");
        PluginManager.setExtraParameter(CONFIGURATION, "key_placement_ids_50027",
                "{\"0\":[\"banner\"],\"1\":[\"inter1\",\"inter2\"],\"2\":[\"reward\"]}");
        // Malformed JSON under another platform's key makes that platform's parse return an empty
        // map instead of throwing.
        PluginManager.setExtraParameter(CONFIGURATION, "key_placement_ids_50002", "{not json");

        Map<Integer, List<String>> ids = PluginManager.parseAllPlacementIds(max);
        // Styles 1 and 2 give the interstitial ids and then the rewarded id, in that order. With
        // no styles given, all four ids come back, and an unknown style gives an empty list.
        assertEquals(Arrays.asList("inter1", "inter2", "reward"), PluginManager.getPlacementIdsByAdStyle(ids, 1, 2));
        assertEquals(4, PluginManager.getPlacementIdsByAdStyle(ids).size());
        assertTrue(PluginManager.getPlacementIdsByAdStyle(ids, 5).isEmpty());
        assertTrue(PluginManager.parseAllPlacementIds(new Platform(50002, "AdMob")).isEmpty());
        // A platform with no key set also gets an empty map.
        assertTrue(PluginManager.parseAllPlacementIds(new Platform(50001, "Facebook")).isEmpty());
    }

    @Test
    public void adaptiveBannerHeightComesFromTheRegisteredProvider() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        float density = Resources.getSystem().getDisplayMetrics().density;
        IAdaptiveSizeProvider provider = () -> new AdSize(411, 61);
        PluginManager.registerProvider(IAdaptiveSizeProvider.class, provider);
        // The provider's height of 61 is multiplied by the display density and rounded by adding
        // 0.5 before the int cast; at density 2.0 it would be 122 pixels.
        assertEquals((int) (61 * density + 0.5f), PluginManager.GetAdaptiveBannerHeightInPx());
    }
}
