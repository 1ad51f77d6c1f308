/*
 * Starts the plugin with logging on, opens the debugger through MediationDebugger, and checks that
 * the screen reads its config from Unity. It then sends the debugger broadcast, first without the
 * DUMP permission and then with it, and checks which commands reach Unity. broadcast() settles
 * after each send, so commands() sees the result right away.
 */
package com.unity3d.ads.plugins.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.unity3d.ads.plugins.utils.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** Job 19: the game opens the debugger screen; adb broadcasts reach it. */
@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerTest {

    @Test
    public void theGameOpensTheScreenAndAdbBroadcastsAreCarriedOut() {
        // log_on true in the answered config is what makes the switch start checked.
        UnityGame unity = new UnityGame("{\"log_on\":true,\"ad_monitor_mode\":0}");
        unity.start(false);
        Application app = RuntimeEnvironment.getApplication();

        // Under Robolectric this only records the start intent; the test builds the activity from
        // that intent itself.
        MediationDebugger.getInstance().startDebuggerActivity();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MediationDebuggerActivity.class.getName(), opened.getComponent().getClassName());
        MediationDebuggerActivity screen = Robolectric.buildActivity(MediationDebuggerActivity.class, opened).setup().get();
        UnityGame.settle();
        // the screen reads the config from Unity and shows its log state
        assertEquals(Collections.singletonList("um://cmd/read_mediation_config"), unity.commands());
        assertTrue(((Switch) screen.findViewById(R.id.switch_log)).isChecked());

        unity.clear();
        // a sender without DUMP (another app) is not heard; the adb shell holds DUMP
        broadcast(app, "show_log");
        broadcast(app, "reload_ads");
        // Without DUMP, neither broadcast changes the log state or reaches Unity.
        assertFalse(L.showLog());
        assertTrue(unity.commands().isEmpty());
        shadowOf(app).grantPermissions("android.permission.DUMP");
        broadcast(app, "show_log");
        assertTrue(L.showLog());
        broadcast(app, "reload_ads");
        // A broadcast without a cmd extra adds no command, as the final list shows.
        broadcast(app, null);
        broadcast(app, "show_max_debugger");
        // show_max_debugger opens MAX's own debugger and is not passed on to Unity
        assertEquals(Arrays.asList("um://cmd/show_log", "um://cmd/reload_ads"), unity.commands());
        // The MAX debugger call is seen only through a log line under the AppLovinSdk tag.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(l -> l.msg.equals("showMediationDebugger")));
    }

    private static void broadcast(Application app, String cmd) {
        Intent intent = new Intent("com.unity3d.ads.mediation.debugger");
        // A null cmd leaves the extra out entirely, instead of setting it to null.
        if (cmd != null) {
            intent.putExtra("cmd", cmd);
        }
        app.sendBroadcast(intent);
        UnityGame.settle();
    }
}
