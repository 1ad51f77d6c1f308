package com.unity3d.ads.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;

/** The game's part for the platform tests: the host, the plugin, platforms made by class name. */
final class PlatformHost {
    private PlatformHost() {
    }

    /** As the game does: by class name, package-private (a JNI call ignores that). */
    static Initializer platform(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return (Initializer) constructor.newInstance();
    }

    /** A host activity and the plugin started on Unity's main thread. */
    static UnityPlayerActivity startHostAndPlugin(boolean testMode) {
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityRecorder.onUnityMain(() -> PluginManager.initialize(testMode, true, new UnityRecorder(), new UnityRecorder()));
        return host;
    }

    /** Runs what is due on the UI thread, then waits for what it handed to Unity's main thread. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        UnityRecorder.onUnityMain(() -> { });
    }
}
