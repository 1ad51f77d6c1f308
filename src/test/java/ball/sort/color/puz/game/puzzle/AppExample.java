package ball.sort.color.puz.game.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrinex.analysis.appusage.DeviceId;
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
