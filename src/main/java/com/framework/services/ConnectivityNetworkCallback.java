/*
 * Keeps at most one default-network callback registered with the system and forwards each
 * availability, loss, capability or link change to NetworkMonitor.onNetworkChanged, which
 * debounces them. register and unregister are synchronized on the class and guarded by the static
 * instance, so repeated calls of either do nothing until the other one runs.
 */
package com.framework.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

    private static ConnectivityNetworkCallback sInstance;

    public static synchronized void register(Context context, Handler handler) {
        if (context == null) {
            return;
        }
        // The handler passed in decides the thread the overridden callbacks run on; NetworkMonitor
        // passes its own network-thread handler.
        if (sInstance == null) {
            sInstance = new ConnectivityNetworkCallback();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(sInstance, handler);
        }
    }

    public static synchronized void unregister(Context context)
    {
        if (context == null) {
            return;
        }
        if (sInstance != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(sInstance);
            // Cleared so that a later register creates and registers a fresh instance.
            sInstance = null;
        }
    }

    /**
     * Each event only schedules a recheck, because the network name is recomputed later; the
     * Network arguments are therefore ignored.
     */
    @Override
    public void onAvailable(Network network) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onLost(Network network) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        NetworkMonitor.onNetworkChanged();
    }
}
