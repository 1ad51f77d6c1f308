package com.unity3d.ads.plugins.debugger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's side in the debugger tests: Unity's main thread, and a message bridge that records the
 * commands it is sent and answers the config read with the given JSON.
 */
class UnityGame implements IMessageBridge {

    private static final HandlerThread UNITY_MAIN = new HandlerThread("UnityMain");

    static {
        UNITY_MAIN.start();
    }

    private final String configJson;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    UnityGame(String configJson) {
        this.configJson = configJson;
    }

    /** Starts the Unity host activity and the plugin (from Unity's main thread, as the game does). */
    void start(boolean testMode) {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        onUnityMain(() -> PluginManager.initialize(testMode, false, this, success -> { }));
        settle();
    }

    @Override
    public String SendMessage2Unity(String message) {
        commands.add(message);
        return message.equals(IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG) ? configJson : null;
    }

    /** The commands sent so far, after both main threads have run what was posted to them. */
    List<String> commands() {
        settle();
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    void clear() {
        commands.clear();
    }

    /** Runs what was posted to Unity's main thread, then to Android's, then to Unity's again. */
    static void settle() {
        onUnityMain(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        onUnityMain(() -> { });
    }

    private static void onUnityMain(Runnable runnable) {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(UNITY_MAIN.getLooper()).post(() -> {
            runnable.run();
            done.countDown();
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("Unity's main thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
