/*
 * Starts a host activity and initializes the plugin with a shared UnityRecorder; each test reads
 * the recorded calls from a saved index, so calls left by earlier tests are ignored. The first
 * test sends a command from a worker thread, drives the activity through resume and pause, and
 * checks what reaches Unity, what stays on the Android side and which threads may call directly.
 * The second sends one analysis event and decodes the single command it becomes.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 11: the command bridge both ways, the app's paused/resumed notices, analysis events. */
@RunWith(RobolectricTestRunner.class)
public class CommandBridgeTest {

    /** The bridge of the first initialize in this JVM, shared by the tests of this class. */
    private static final UnityRecorder UNITY = new UnityRecorder();

    private static ActivityController<UnityPlayerActivity> startHostAndPlugin() {
        ActivityController<UnityPlayerActivity> host = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // The first recorder receives the calls to Unity that these tests read; the second is
        // never read here.
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(false, false, UNITY, new UnityRecorder()));
        return host;
    }

    private static List<String> callsSince(int from) {
        // Flushes the Unity main queue so every call queued so far is recorded before the slice is
        // taken.
        UnityRecorder.onUnityMain(() -> { });
        List<String> calls = UNITY.calls();
        return calls.subList(from, calls.size());
    }

    @Test
    public void commandsGoBothWaysAndTheAppTellsUnityWhenPausedAndResumed() throws Exception {
        // Registers androidx startup's provider, which runs the app's startup initializers before
        // the host is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "ball.sort.color.puz.game.puzzle.androidx-startup");
        ActivityController<UnityPlayerActivity> host = startHostAndPlugin();
        int from = UNITY.calls().size();
        List<String> answers = Collections.synchronizedList(new ArrayList<>());

        // The safe variant may be called from any thread; the message and its answer both end up
        // on the Unity main thread, as the @UnityMain suffixes show.
        Thread worker = new Thread(() -> PluginManager.sendMessageToUnitySafely("um://cmd/ping",
                answer -> answers.add(answer + "@" + Thread.currentThread().getName())));
        worker.start();
        worker.join();
        host.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        host.pause();
        // Advancing the looper one second lets the pause notice reach Unity before the calls are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(
                "SendMessage2Unity(um://cmd/ping)@UnityMain",
                "SendMessage2Unity(um://cmd/app_resumed)@UnityMain",
                "SendMessage2Unity(um://cmd/app_paused)@UnityMain"), callsSince(from));
        assertEquals(Collections.singletonList("answer to um://cmd/ping@UnityMain"), answers);
        assertNotNull(PluginManager.getExtraParameter("configuration", "app_resumed_time"));
        // A message that is not a command comes back unchanged, while an unknown command answers
        // null.
        assertEquals("loopback", PluginManager.sendMessageToAndroid("loopback"));
        assertNull(PluginManager.sendMessageToAndroid("um://cmd/unknown"));

        // the direct call is for Android's or Unity's main thread only
        RuntimeException[] thrown = new RuntimeException[1];
        Thread other = new Thread(() -> {
            try {
                PluginManager.sendMessageToUnity("um://cmd/ping");
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        other.start();
        other.join();
        // Only that some RuntimeException was thrown is checked, not its type or message.
        assertNotNull(thrown[0]);
    }

    @Test
    public void analysisEventsReachUnityAsOneEncodedCommand() {
        startHostAndPlugin();
        int from = UNITY.calls().size();

        PluginManager.sendAnalysisEvent(new AnalysisEvent("lib_ad_show",
                new AnalysisEvent.Param("unit", "u 1?2"),
                new AnalysisEvent.Param("count", 2L),
                new AnalysisEvent.Param("ecpm", 1.25)));

        List<String> calls = callsSince(from);
        // The three params produce one command, not one per param.
        assertEquals(1, calls.size());
        String prefix = "SendMessage2Unity(" + PluginManager.CMD_SEND_ANALYSIS_EVENT_PREFIX;
        String call = calls.get(0);
        assertTrue(call, call.startsWith(prefix) && call.endsWith(")@UnityMain"));
        String events = call.substring(prefix.length(), call.length() - ")@UnityMain".length());
        // The JSON is URL-encoded, so spaces, question marks and quotes never appear raw inside
        // the command.
        assertTrue(events, !events.contains("?") && !events.contains(" ") && !events.contains("\""));
        assertEquals("[{\"name\":\"lib_ad_show\",\"params\":[{\"key\":\"unit\",\"value\":\"u 1?2\"},"
                + "{\"key\":\"count\",\"value\":2},{\"key\":\"ecpm\",\"value\":1.25}]}]", Uri.decode(events));
        // Calling it with no events at all throws.
        assertThrows(IllegalArgumentException.class, PluginManager::sendAnalysisEvent);
    }
}
