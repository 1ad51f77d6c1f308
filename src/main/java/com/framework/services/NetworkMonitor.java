/*
 * Tracks the current network name and pushes it to registered observers when it changes. System
 * events arrive via ConnectivityNetworkCallback on a dedicated handler thread, and
 * onNetworkChanged coalesces bursts into one check a second after the last event. That check
 * compares the freshly computed name with lastNetwork under the class lock and notifies observers
 * only on a difference. Register and Unregister start or stop the system callback as the observer
 * set becomes non-empty or empty. Observers are called on the network thread for events and on the
 * caller's thread during Register.
 */
package com.framework.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkMonitor {
    private static final int MSG_CALLBACK = 1;

    /**
     * Whether the system callback is registered; only touched from the synchronized Register and
     * Unregister.
     */
    private static boolean _listening = false;
    /**
     * Last name delivered to observers; null until the first delivery, so the first comparison
     * always finds a change.
     */
    private static String lastNetwork = null;

    /**
     * Concurrent set, so iterating it during notification tolerates observers being added or
     * removed.
     */
    private static final Set<INetworkObserver> sObservers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static final Handler sHandler;
    static {
        HandlerThread networkThread = new HandlerThread("network-thread");
        networkThread.start();
        sHandler = new Handler(networkThread.getLooper(), (message) -> {
            if (message.what == MSG_CALLBACK) {
                // Same lock as Register, so a handler check and a registration never interleave
                // their reads and writes of lastNetwork.
                synchronized (NetworkMonitor.class) {
                    String activeNetworkName = GetNetworkDescription();
                    if (TextUtils.equals(lastNetwork, activeNetworkName)) {
                        return true;
                    }

                    lastNetwork = activeNetworkName;
                    for (INetworkObserver observer : sObservers) {
                        observer.OnNetworkChanged(activeNetworkName);
                    }
                }
            }
            return true;
        });
    }

    private NetworkMonitor() {
        throw new UnsupportedOperationException();
    }

    /** 返回详细的网络描述 **/
    public static String GetNetworkDescription() {
        Context context = getContext();
        // Without a current Unity activity there is no context, so the name falls back to the same
        // string NetUtil uses for an unknown network.
        if (context == null) {
            return "network-unknown";
        }

        return NetUtil.getNetTypeName(context);
    }

    /** 注册网络监听 **/
    public static synchronized void Register(INetworkObserver observer) {
        if (observer == null) {
            return;
        }

        // A new observer gets the current name at once, before joining the set. Otherwise it would
        // miss it whenever the name equals lastNetwork. A changed name also reaches the observers
        // already there, since the pending check will find it unchanged.
        String activeNetworkName = GetNetworkDescription();
        if (!TextUtils.equals(lastNetwork, activeNetworkName)) {
            lastNetwork = activeNetworkName;
            for (INetworkObserver existing : sObservers) {
                existing.OnNetworkChanged(activeNetworkName);
            }
        }
        observer.OnNetworkChanged(activeNetworkName);

        sObservers.add(observer);
        onObserveChanged();
    }

    /** 反注册网络监听 **/
    public static synchronized void Unregister(INetworkObserver observer) {
        if (observer == null || sObservers.size() <= 0) {
            return;
        }

        sObservers.remove(observer);
        onObserveChanged();
    }

    private static Context getContext() {
        Context context = UnityPlayer.currentActivity;
        if (context == null) {
            return null;
        }

        return context.getApplicationContext();
    }

    // region 网络变化监听实现
    static void onNetworkChanged() {
        // Removing the pending message first restarts the one-second delay, so e.g. four events
        // 200 ms apart produce a single check about one second after the last.
        sHandler.removeMessages(MSG_CALLBACK);
        sHandler.sendEmptyMessageDelayed(MSG_CALLBACK, 1000);
    }

    private static void onObserveChanged() {
        if (sObservers.isEmpty()) {
            stopListening();
        } else {
            startListening();
        }
    }

    private static void startListening() {
        if (_listening) {
            return;
        }

        // With no activity yet, _listening stays false, so a later Register can try starting
        // again.
        Context context = getContext();
        if (context == null) {
            return;
        }

        _listening = true;
        ConnectivityNetworkCallback.register(context, sHandler);
    }

    private static void stopListening() {
        if (!_listening) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        _listening = false;
        ConnectivityNetworkCallback.unregister(context);
    }
    // endregion
}
