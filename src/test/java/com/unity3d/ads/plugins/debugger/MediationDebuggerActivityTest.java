/*
 * Drives the debugger screen row by row against one plugin start that all tests share. openScreen
 * starts UnityGame once with CONFIG and builds a new MediationDebuggerActivity for each test. It
 * then settles both main threads and clears the recorded commands, so each test's command list
 * starts empty. Every click goes through click(), which settles again, so work posted to Unity's
 * main thread and to Android's main looper has run before the asserts. The monitor config is a
 * temp file that lasts across tests, and both the edit test and the monitor-mode test write to it.
 */
package com.unity3d.ads.plugins.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.L;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 19: the debugger screen's rows. The plugin starts once in this JVM, and the config that Unity
 * answers is read once, so the tests share it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerActivityTest {

    /**
     * Putting the process id in the name gives each test JVM its own file; the path goes into
     * CONFIG as monitor_file_path, so the plugin reads and saves this same file.
     */
    private static final File MONITOR_FILE = new File(System.getProperty("java.io.tmpdir"),
            "debugger-monitor-" + ProcessHandle.current().pid() + ".json");
    /**
     * The JSON UnityGame answers to the config read: logging off, monitor mode 0 (closed), version
     * name 1.9.0, which the plugin list shows later, and three controller responses whose app ids
     * tell the default, cached and monitor configs apart in the viewer.
     */
    private static final String CONFIG = "{\"log_on\":false,\"ads_app_id\":\"app\",\"ad_monitor_mode\":0,"
            + "\"version_code\":1,\"version_name\":\"1.9.0\",\"ad_config\":{"
            + "\"default_\":" + response("built-in-app") + ",\"cached\":" + response("cached-app") + ","
            + "\"monitor\":" + response("monitor-app") + ",\"monitor_file_path\":\"" + MONITOR_FILE.getPath() + "\"}}";
    /**
     * Static, so the plugin starts only once per JVM; openScreen starts it only while this is
     * still null.
     */
    private static UnityGame unity;

    private MediationDebuggerActivity screen;

    /**
     * A full controller response with status ok and errno 0: for example, response("cached-app")
     * carries app_id cached-app and one placement "inter" with placement_id cached-app-unit. The
     * edit test also uses it as the config that saving accepts.
     */
    private static String response(String appId) {
        return "{\"status\":\"ok\",\"errno\":0,\"data\":{\"app_id\":\"" + appId + "\",\"controller\":"
                + "[{\"app_placement_id\":\"inter\",\"ad\":[{\"placement_id\":\"" + appId + "-unit\"}]}]}}";
    }

    @Before
    public void openScreen() {
        if (unity == null) {
            // deleteOnExit removes the file only when the JVM ends, so the file stays between
            // tests.
            MONITOR_FILE.deleteOnExit();
            unity = new UnityGame(CONFIG);
            unity.start(false);
        }
        // setup() runs the activity through create, start and resume; the screen's own config read
        // is sent to Unity at this point.
        screen = Robolectric.buildActivity(MediationDebuggerActivity.class).setup().get();
        UnityGame.settle();
        // Clearing after the settle drops the read_mediation_config sent while opening, so the
        // asserts see only commands caused by clicks.
        unity.clear();
    }

    /**
     * The force-log row sets L.showLog, checks the switch and sends exactly one show_log command
     * to Unity.
     */
    @Test
    public void forceLogRowTurnsTheLogOnAndTellsUnity() {
        Switch logSwitch = screen.findViewById(R.id.switch_log);
        assertFalse(logSwitch.isChecked());
        click(R.id.rl_force_show_log);
        assertTrue(L.showLog());
        assertTrue(logSwitch.isChecked());
        assertEquals(List.of("um://cmd/show_log"), unity.commands());
    }

    @Test
    public void versionsRowListsPlatformsAndPluginModules() {
        // The adapter version is recorded before the row opens, so the platform list has a Vungle
        // entry with both its SDK and adapter versions.
        VersionsCollector.saveVersionFromAdapter("Vungle", "7.1.0", "7.1.0.0");
        click(R.id.rl_show_mediation_ver);
        List<String> platforms = texts(screen.findViewById(R.id.rv_platform_info));
        assertTrue(platforms.toString(), platforms.containsAll(List.of("Core", "Vungle", "7.1.0", "7.1.0.0")));
        // the plugin list leaves out what only MAX's adapters report
        assertEquals(List.of("Core", "1.9.0"), texts(screen.findViewById(R.id.rv_plugin_info)));
        // Back from the versions page hides the platform list once the settle has run the posted
        // view changes.
        screen.onBackPressed();
        UnityGame.settle();
        assertFalse(screen.findViewById(R.id.rv_platform_info).isShown());
    }

    /**
     * Each config row replaces the viewer's content instead of adding to it, so after the cached
     * config is shown, built-in-app is gone.
     */
    @Test
    public void configRowShowsUnitysConfigsOneAfterAnother() {
        click(R.id.rl_show_ad_json);
        click(R.id.rl_show_default_config);
        // texts() returns whole TextView strings, so this passes only when some shown view holds
        // exactly "app_id": "built-in-app" as its full text, not inside a larger block.
        assertTrue(texts(viewer()).contains("\"app_id\": \"built-in-app\""));
        click(R.id.rl_show_cache_config);
        assertTrue(texts(viewer()).contains("\"app_id\": \"cached-app\""));
        assertFalse(texts(viewer()).contains("\"app_id\": \"built-in-app\""));
        // back closes the viewer, then the config page
        screen.onBackPressed();
        UnityGame.settle();
        assertFalse(viewer().isShown());
        assertTrue(screen.findViewById(R.id.rl_show_cache_config).isShown());
        screen.onBackPressed();
        UnityGame.settle();
        assertFalse(screen.findViewById(R.id.rl_show_cache_config).isShown());
    }

    /**
     * Three saves are tried. The first parses but is refused as an invalid config. The second is
     * not valid JSON and gets the JSON-check toast. The third, a full response, is written to
     * MONITOR_FILE byte for byte, Unity is told to reload, and the in-memory monitor config now
     * has app id edited-app.
     */
    @Test
    public void editedMonitorConfigIsCheckedSavedAndReloaded() throws Exception {
        click(R.id.rl_show_ad_json);
        click(R.id.rl_show_monitor_config);
        EditText editor = screen.findViewById(R.id.et_json_editor);
        assertTrue(editor.isShown());
        assertTrue(editor.getText().toString().contains("\"monitor-app\""));

        // This parses as JSON but is not a full response like response() builds; the screen
        // answers with the invalid-config toast, not the JSON-check one.
        editor.setText("{\"data\":{\"app_id\":\"edited-app\",\"controller\":[]}}");
        click(R.id.btn_save_and_reload);
        assertEquals("配置不合法，无法保存", ShadowToast.getTextOfLatestToast());
        editor.setText("{\"data\":");
        click(R.id.btn_save_and_reload);
        assertEquals("json格式校验失败", ShadowToast.getTextOfLatestToast());

        String edited = response("edited-app");
        editor.setText(edited);
        click(R.id.btn_save_and_reload);
        // The save runs on a writer thread and posts its toast back, so one settle is not enough
        // and waitFor polls.
        waitFor(() -> "保存并重载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(edited, new String(Files.readAllBytes(MONITOR_FILE.toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of("um://cmd/reload_mediation_config"), unity.commands());
        assertEquals("edited-app", MediationDebugger.getInstance().getConfig().getAd_config().getMonitor().getData().getApp_id());
    }

    @Test
    public void monitorModeGoesToUnityOnceTheMonitorFileIsThere() throws Exception {
        click(R.id.rl_show_ad_json);
        View monitorRow = screen.findViewById(R.id.rl_show_monitor_config);
        // Mode 0 from CONFIG keeps the monitor row hidden.
        assertFalse(monitorRow.isShown());

        // With no monitor file, choosing prefab mode is refused: the radio group falls back to
        // close, close_ad_monitor goes to Unity, and a toast asks for a config upload first.
        MONITOR_FILE.delete();
        click(R.id.rb_use_prefab_ad);
        assertTrue(screen.<android.widget.RadioButton>findViewById(R.id.rb_close_monitor).isChecked());
        assertEquals(List.of("um://cmd/close_ad_monitor"), unity.commands());
        assertEquals("请先上传模拟配置再开启模拟测试", ShadowToast.getTextOfLatestToast());

        Files.write(MONITOR_FILE.toPath(), response("monitor-app").getBytes(StandardCharsets.UTF_8));
        // Clears the refused attempt's command, so the final list holds only the three mode
        // changes.
        unity.clear();
        click(R.id.rb_use_prefab_ad);
        // Prefab maps to mode 1, normal to 2 and close to 0; the monitor row shows after prefab
        // and hides again after close.
        assertEquals(1, MediationDebugger.getInstance().getConfig().getAd_monitor_mode());
        assertTrue(monitorRow.isShown());
        click(R.id.rb_use_normal_ad);
        assertEquals(2, MediationDebugger.getInstance().getConfig().getAd_monitor_mode());
        click(R.id.rb_close_monitor);
        assertEquals(0, MediationDebugger.getInstance().getConfig().getAd_monitor_mode());
        assertFalse(monitorRow.isShown());
        assertEquals(Arrays.asList("um://cmd/change_ad_monitor_mode?type=1", "um://cmd/change_ad_monitor_mode?type=2",
                "um://cmd/close_ad_monitor"), unity.commands());
    }

    @Test
    public void shareSendsTheShownConfigAsAFile() throws Exception {
        click(R.id.rl_show_ad_json);
        click(R.id.rl_show_default_config);
        click(R.id.btn_share);
        // Sharing writes the file on another thread before starting the chooser, so the test polls
        // until an activity start is recorded.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The stream is a content URI from the debugger's provider under a "debugger" path, named
        // after the file written to the cache dir.
        assertEquals("content://ball.sort.color.puz.game.puzzle.debugger.provider/debugger/default_controller_share.txt",
                uri.toString());
        File shared = new File(screen.getCacheDir(), "default_controller_share.txt");
        // The shared file holds toJson() of the default config held in memory.
        assertEquals(MediationDebugger.getInstance().getConfig().getAd_config().getDefault_().toJson(),
                new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Settles after every click so posted UI work and Unity commands are finished before any
     * assert.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        UnityGame.settle();
    }

    private View viewer() {
        return screen.findViewById(R.id.fl_json_viewer_container);
    }

    /** The texts shown in a view and its children, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews too; skipping them keeps labels such as the share button out of
        // the list. A hidden parent's children are still visited, but they fail isShown
        // themselves.
        if (view.isShown() && view instanceof TextView && !(view instanceof android.widget.Button)) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses in child order, so the list is depth-first in the order the texts appear on
        // screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits for the cache file writer's thread and what it posts back, a bounded number of times. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls of 10 ms each, about 2 s plus settle time; after that the assert below
        // fails the test instead of letting it hang.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            UnityGame.settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
