/*
 * Builds MAX errors, waterfalls and ads from anonymous implementations and checks the JSON that
 * ApplovinCfg makes from them for Unity. Error JSON gains load_latency only after the
 * latency-sampling extra parameter is set to true. Ad extras gain creative and DSP fields only
 * after the plugin starts in test mode. The ad tests also trace eCPM, revenue in micros and the
 * placement name, including the pipe-separated creative id that TpAdxCustomAdapter ads carry.
 */
package com.unity3d.ads.plugins.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState;
import com.unity3d.ads.plugins.PluginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** ApplovinCfg's conversions of MAX errors and ads into what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class ApplovinCfgTest {

    /**
     * A null network name makes getMediatedNetwork return null; the credentials and latency are
     * returned exactly as given, null included.
     */
    private static MaxNetworkResponseInfo response(AdLoadState state, String network, Bundle credentials, long latency) {
        return new MaxNetworkResponseInfo() {
            public AdLoadState getAdLoadState() { return state; }
            public MaxMediatedNetworkInfo getMediatedNetwork() {
                return network == null ? null : new MaxMediatedNetworkInfo() {
                    public String getName() { return network; }
                    public String getSdkVersion() { return "1"; }
                    public String getAdapterVersion() { return "1"; }
                };
            }
            public Bundle getCredentials() { return credentials; }
            public long getLatencyMillis() { return latency; }
        };
    }

    /**
     * Code, message and network code are fixed; only the waterfall varies, and it may be null.
     */
    private static MaxError error(MaxAdWaterfallInfo waterfall) {
        return new MaxError() {
            public int getCode() { return 204; }
            public String getMessage() { return "No Fill"; }
            public int getMediatedNetworkErrorCode() { return 3; }
            public String getMediatedNetworkErrorMessage() { return "none"; }
            public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
        };
    }

    /**
     * Unit, format, placements and DSP id are fixed, and getDspName is always null; only the
     * network, creative id and revenue vary.
     */
    private static MaxAd ad(String network, String creativeId, double revenue) {
        return new MaxAd() {
            public String getAdUnitId() { return "i1"; }
            public MaxAdFormat getFormat() { return MaxAdFormat.INTERSTITIAL; }
            public String getNetworkName() { return network; }
            public String getNetworkPlacement() { return "net-placement"; }
            public String getPlacement() { return "level_end"; }
            public String getCreativeId() { return creativeId; }
            public String getDspId() { return "dsp-1"; }
            public String getDspName() { return null; }
            public double getRevenue() { return revenue; }
        };
    }

    @Test
    public void loadErrorCarriesEachNetworkLatencyOnlyWhenSampled() {
        Bundle placementB = new Bundle();
        placementB.putString("placement_id", "pB");
        placementB.putString("network_name", "NetB");
        // Four entries cover the cases: NetA failed with empty credentials, a null entry, a loaded
        // entry with an empty network name whose credentials name NetB and pB, and NetC not
        // attempted with null credentials.
        MaxError error = error(() -> Arrays.asList(
                response(AdLoadState.FAILED_TO_LOAD, "NetA", new Bundle(), 120),
                null,
                response(AdLoadState.AD_LOADED, "", placementB, 80),
                response(AdLoadState.AD_LOAD_NOT_ATTEMPTED, "NetC", null, 0)));
        String plain = "{\"code\":204,\"message\":\"No Fill\",\"mediated_network_code\":3,\"mediated_network_message\":\"none\"";
        // Sampling is not enabled yet, so no load_latency key appears.
        assertEquals(plain + "}", ApplovinCfg.ToErrorClientForAdLoadFailed(error).toJsonString());

        PluginManager.setExtraParameter(PluginManager.EXTRA_PARAMETER_GROUP_ID_CONFIGURATION,
                PluginManager.EXTRA_PARAMETER_KEY_SHOULD_SAMPLE_AD_LOAD_LATENCY, "true");
        // Traced: the null entry is dropped. NetA's empty bundle gives placement_id "" and
        // FAILED_TO_LOAD gives -3. The loaded entry gets its name NetB and placement pB from the
        // credentials (its mediated name is empty) and load status -2. NetC's null credentials
        // leave out placement_id, and not-attempted gives -1.
        String latency = "[{\"latency\":120,\"network_name\":\"NetA\",\"placement_id\":\"\",\"load_status\":-3},"
                + "{\"latency\":80,\"network_name\":\"NetB\",\"placement_id\":\"pB\",\"load_status\":-2},"
                + "{\"latency\":0,\"network_name\":\"NetC\",\"load_status\":-1}]";
        assertEquals(latency, ApplovinCfg.buildAdLoadLatency(error.getWaterfall()));
        // load_latency holds the array as a quoted JSON string, not as a nested array.
        assertEquals(plain + ",\"load_latency\":" + JSONObject.quote(latency) + "}",
                ApplovinCfg.ToErrorClientForAdLoadFailed(error).toJsonString());
        // ToErrorClient never adds load_latency, even with sampling on.
        assertEquals(plain + "}", ApplovinCfg.ToErrorClient(error).toJsonString());
        // A waterfall with only null entries gives null, not an empty array.
        assertNull(ApplovinCfg.buildAdLoadLatency(() -> Arrays.asList((MaxNetworkResponseInfo) null)));
        // With a null waterfall, the error JSON stays plain.
        assertEquals(plain + "}", ApplovinCfg.ToErrorClientForAdLoadFailed(error(null)).toJsonString());
    }

    @Test
    public void adExtrasAndRevenueComeFromTheAdOrFromTheTradPlusCreativeId() {
        MaxAd maxAd = ad("AppLovin", "c-7", 0.0035);
        // Outside test mode, the extras hold only placement name, network name and network
        // placement.
        assertEquals("{\"placement_name\":\"level_end\",\"network_name\":\"AppLovin\",\"network_placement\":\"net-placement\"}",
                ApplovinCfg.buildExtraParams(maxAd).toJsonString());
        // 0.0035 × 1,000,000 = 3500 micros.
        assertEquals(3500, ApplovinCfg.getRevenueInMicros(maxAd));

        // the custom network "TpAdxCustomAdapter" hands its eCPM and real unit in the creative id
        MaxAd tradPlusAd = ad("TpAdxCustomAdapter", "4.25|tp-real|i1", 0.0001);
        assertEquals(4.25, ApplovinCfg.getEcpm(tradPlusAd), 0);
        assertEquals(4250, ApplovinCfg.getRevenueInMicros(tradPlusAd));
        assertEquals("tp-real", ApplovinCfg.getNetworkPlacementName(tradPlusAd));

        // in test mode the creative and DSP come along
        PluginManager.initialize(true, false, message -> null, success -> { });
        // Test mode adds creative_id and dspId; the null DSP name adds no key.
        assertEquals("{\"placement_name\":\"level_end\",\"network_name\":\"AppLovin\",\"network_placement\":\"net-placement\","
                        + "\"creative_id\":\"c-7\",\"dspId\":\"dsp-1\"}",
                ApplovinCfg.buildExtraParams(maxAd).toJsonString());
    }
}
