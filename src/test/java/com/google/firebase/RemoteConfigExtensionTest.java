/*
 * Checks how RemoteConfigExtension.SetCustomSignals turns a JSON object into custom signals, read
 * back from the messages Robolectric captures under the FirebaseRemoteConfig log tag.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigExtensionTest {

    /**
     * Every message logged under that tag so far, so a call that logs nothing leaves the count
     * unchanged.
     */
    private static List<String> signalsSet() {
        return ShadowLog.getLogsForTag("FirebaseRemoteConfig").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void gameSignalsReachRemoteConfig() {
        RemoteConfigExtension.SetCustomSignals("{\"country\":\"US\",\"level\":12}");
        assertEquals(List.of("customSignals {country=\"US\", level=12}"), signalsSet());

        RemoteConfigExtension.SetCustomSignals("{\"country\":");
        // The cut-off JSON must add no message, so the count stays at the first call's one.
        assertEquals("malformed JSON sets nothing", 1, signalsSet().size());
    }

    @Test
    public void numbersKeepTheirTypeAndOtherValuesAreSkipped() {
        RemoteConfigExtension.SetCustomSignals("{\"spent\":3000000000,\"ratio\":0.5,\"whole\":2.0,\"digits\":\"7\","
                + "\"vip\":true,\"none\":null,\"list\":[1],\"map\":{\"a\":1}}");
        // 3000000000, past the int range, and 2.0 come back unchanged, and "7" stays a quoted
        // string, while the boolean, null, array and object give no signal.
        assertEquals(List.of("customSignals {spent=3000000000, ratio=0.5, whole=2.0, digits=\"7\"}"), signalsSet());
    }
}
