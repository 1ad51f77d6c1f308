package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorrinex.analytics.ThinkingDataService;

import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static long firebaseEvents(String name) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.startsWith("event " + name + " ")).count();
    }

    @Test
    public void appStartSendsFirstOpenOnceAndAliveOncePerDay() {
        UnityAppContext app = (UnityAppContext) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, firebaseEvents("lib_app_first_open"));
        assertEquals(1, firebaseEvents("universal_alive"));
        assertTrue(ShadowLog.getLogsForTag("TDAnalytics").stream().anyMatch(l -> l.msg.startsWith("track lib_app_first_open")));

        // a second start of the app and a clock change on the same day send neither again
        app.onCreate();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, firebaseEvents("lib_app_first_open"));
        assertEquals(1, firebaseEvents("universal_alive"));

        // a clock change once a day has passed sends the next one
        PreferenceDataStore.saveSendActiveTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, firebaseEvents("universal_alive"));

        // away from UTC a send earlier on the same local day, before the last UTC midnight, still
        // counts for the day: a zone whose day began before that midnight and has not ended yet
        long now = System.currentTimeMillis();
        long sinceUtcMidnight = now % TimeUnit.DAYS.toMillis(1);
        int offset = (int) ((TimeUnit.DAYS.toMillis(1) - sinceUtcMidnight) / 2);
        TimeZone.setDefault(new SimpleTimeZone(offset, "local"));
        PreferenceDataStore.saveSendActiveTime(now - sinceUtcMidnight - offset / 2);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, firebaseEvents("universal_alive"));

        // an app without meta-data has no ThinkingData
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertFalse(new ThinkingDataService().initializeInternal(app));
    }
}
