package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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
    }
}
