package ball.sort.color.puz.game.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewRootImpl;

import com.dorrinex.analysis.appusage.DeviceId;
import com.sdk.SdkTestSupport;
import com.sdk.imp.InterstitialActivity;
import com.sdk.imp.internal.loader.MarketConfig;
import com.unity3d.ads.plugins.AnalysisEvent;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.banner.IBannerClient;
import com.unity3d.ads.plugins.base.IUnityCallback;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.fullscreen.IFullScreenClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import exchange.AdServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The README's start command: Robolectric is the Android host. It starts the app and the Unity
 * host activity, makes the calls that the game's C# side would make, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
// the web views run the creatives' scripts (their navigation), as a device's would
@Config(shadows = SdkTestSupport.ScriptShadowWebView.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== app started, host activity: " + UnityPlayer.currentActivity);
        System.out.println("device id: " + DeviceId.getDeviceId());
        System.out.println("user pseudo id: " + DeviceId.getUserPseudoId());
        printLog();
        adPluginCore();
        ownExchange();
        maxInterstitial();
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

    /**
     * The own exchange (Adx) against the stand-in ad server on this machine: the game makes the
     * platform by class name and hands it its callbacks (C# proxies, here a Java proxy that prints),
     * then loads and shows a banner and an interstitial.
     */
    private static void ownExchange() throws Exception {
        System.out.println("== own exchange (Adx), stand-in ad server");
        AdServer server = AdServer.start();
        System.setProperty(MarketConfig.SERVER_SETTING, server.url());
        Object unity = Proxy.newProxyInstance(AppExample.class.getClassLoader(),
                new Class<?>[]{InitializedCallback.class, UnityBannerCallback2.class, UnityInterstitialCallback2.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Unity";
                    }
                    System.out.println("  [Unity] " + method.getName() + Arrays.toString(args));
                    return null;
                });
        Constructor<?> make = Class.forName("com.unity3d.ads.plugins.adx.AdxInitializer").getDeclaredConstructor();
        make.setAccessible(true);
        Initializer adx = (Initializer) make.newInstance();
        adx.Initialize("app-key", (InitializedCallback) unity);
        // Robolectric keeps windows hidden; the window manager's part: the host's window shows
        Activity host = UnityPlayer.currentActivity;
        ((ViewRootImpl) host.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);

        IBannerClient banner = (IBannerClient) adx.CreateClient(0, (IUnityCallback) unity);
        banner.load("1001", 320, 50, 1);
        settle(1500);
        banner.show("1001");
        settle(1000);

        IFullScreenClient interstitial = (IFullScreenClient) adx.CreateClient(1, (IUnityCallback) unity);
        interstitial.load("1002");
        settle(1500);
        interstitial.show("1002");
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ((ViewRootImpl) screen.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        settle(1000);
        System.out.println("the user leaves the interstitial");
        screen.pause().stop().destroy();
        settle(200);
        server.stop();
    }

    /** Lets the app run (UI thread and network) for about ms milliseconds. */
    private static void settle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            SystemClock.sleep(10);
        }
    }

    /**
     * The game makes the MAX platform by class name, initializes it, then loads and shows one
     * interstitial. The callback is a proxy, as the C# side's is; it prints each call it gets.
     */
    private static void maxInterstitial() throws Exception {
        System.out.println("== MAX: one interstitial");
        Constructor<?> constructor =
                Class.forName("com.unity3d.ads.plugins.max.MaxInitializer").getDeclaredConstructor();
        constructor.setAccessible(true);
        Initializer max = (Initializer) constructor.newInstance();
        max.Initialize("example-sdk-key", success -> System.out.println("MAX initialized: " + success));
        shadowOf(Looper.getMainLooper()).idle();
        InvocationHandler printer = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                System.out.println("  [Unity] " + method.getName() + Arrays.toString(args));
                return null;
            }
        };
        UnityInterstitialCallback2 callback = (UnityInterstitialCallback2) Proxy.newProxyInstance(
                AppExample.class.getClassLoader(), new Class<?>[]{UnityInterstitialCallback2.class}, printer);
        IFullScreenClient interstitial = (IFullScreenClient) max.CreateClient(1, callback);
        interstitial.setExtraParameter("example-interstitial", "show_scene", "level_end");
        interstitial.load("example-interstitial");
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.show("example-interstitial");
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
