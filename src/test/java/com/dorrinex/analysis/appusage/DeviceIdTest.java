/*
 * Checks the id DeviceId produces: its form, that the plain and context-taking calls agree, that
 * it is kept in shared preferences and given to Firebase Analytics as the user id, and that the ad
 * id and pseudo id read as empty strings once the app context and cached ids are cleared.
 */
package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdIsStableAndGivenToAnalytics() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceId.getDeviceId();
        // The pattern wants a Z, 32 lowercase hex digits, a 1 and one more digit; the id doubles
        // as the failure message.
        assertTrue(id, id.matches("Z[0-9a-f]{32}1\\d"));
        assertEquals(id, DeviceId.getDeviceId(context));
        assertEquals(id, context.getSharedPreferences("_lib_tools_devices", Context.MODE_PRIVATE).getString("device_id", null));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("userId " + id)));
    }

    @Test
    public void beforeTheAppContextTheIdsAreEmpty() throws Exception {
        // the state at process start, before the app's onCreate
        Field appContext = UnityAppContext.class.getDeclaredField("sContext");
        appContext.setAccessible(true);
        // A null target, since the field is static; with the three cached ids also nulled,
        // DeviceId is back in its first-call state.
        appContext.set(null, null);
        for (String name : new String[]{"DEVICE_ID", "DEVICE_ADID", "DEVICE_USERPSEUDOID"}) {
            Field field = DeviceId.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertEquals("", DeviceId.getDeviceAdID());
        assertEquals("", DeviceId.getUserPseudoId());
    }
}
