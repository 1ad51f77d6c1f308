/*
 * Listener told the current network name whenever NetworkMonitor sees it change.
 */
package com.framework.services;

public interface INetworkObserver {
    void OnNetworkChanged(String description);
}
