/*
 * Keeps a static list of screen listeners and, on the first add that finds a context, registers
 * one receiver for screen on and off. The receiver copies the list under the class lock and calls
 * the listeners outside it, so a listener can add or remove itself during a callback. Removing a
 * listener only drops it from the list.
 */
package com.sdk.utils.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sdk.api.AdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered view-check helpers when the screen goes on or off.
 */
public class ReceiverUtils {
    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * Guarded by the class lock, which both static methods and the receiver's copy take.
     */
    private static final List<ScreenListener> sListeners = new ArrayList<>();
    private static BroadcastReceiver sScreenReceiver;

    public static synchronized void addPicksViewCheckHelperObj(ScreenListener listener) {
        // Adding a listener twice has no effect, so each one is called once per broadcast.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
        Context context = AdSdk.getContext();
        // When the SDK has no context yet, nothing is registered, and a later add tries again.
        if (sScreenReceiver == null && context != null) {
            sScreenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    List<ScreenListener> listeners;
                    synchronized (ReceiverUtils.class) {
                        listeners = new ArrayList<>(sListeners);
                    }
                    // The filter admits only SCREEN_ON and SCREEN_OFF, so anything that is not ON
                    // means the screen went off.
                    boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                    for (ScreenListener l : listeners) {
                        if (on) {
                            l.onScreenOn();
                        } else {
                            l.onScreenOff();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(sScreenReceiver, filter);
        }
    }

    public static synchronized void removePicksViewCheckHelperObj(ScreenListener listener) {
        sListeners.remove(listener);
    }
}
