package ball.sort.color.puz.game.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.AnalysisEvent;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Robolectric is the Android host. It starts the app and the Unity
 * host activity, makes the calls that the game's C# side would make, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== app started, host activity: " + UnityPlayer.currentActivity);
        System.out.println("device id: " + DeviceId.getDeviceId());
        System.out.println("user pseudo id: " + DeviceId.getUserPseudoId());
        printLog();
        adPluginCore();
    }

    /**
     * The game starts the ad plugin with a message bridge of its own (here on the UI thread, which
     * is then Unity's main thread too), then commands go both ways.
     */
    private static void adPluginCore() {
        System.out.println("== ad plugin core");
        IMessageBridge bridge = command -> {
            System.out.println("  [bridge to Unity] " + Uri.decode(command));
            return "ok";
        };
        PluginManager.initialize(false, false, bridge, success -> System.out.println("plugin initialized: " + success));
        System.out.println("Unity -> Android loopback: " + PluginManager.sendMessageToAndroid(PluginManager.CommandLoopback));
        PluginManager.sendMessageToUnitySafely("um://cmd/hello", answer -> System.out.println("Unity answered: " + answer));
        PluginManager.sendAnalysisEvent(new AnalysisEvent("lib_example", new AnalysisEvent.Param("step", 1L)));
        System.out.println("adaptive banner height (px): " + PluginManager.GetAdaptiveBannerHeightInPx());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app sent to analytics and to Unity so far. */
    private static void printLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FirebaseAnalytics") || item.tag.equals("TDAnalytics") || item.tag.equals("Unity")) {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
        ShadowLog.clear();
    }
}
