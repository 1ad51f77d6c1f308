package com.dorrinex.purchasing;

/**
 * Reports the state of the connection to the store.
 */
public interface IConnectionCallback {
    void onSucceed();

    void onDisconnected();

    void onFailed(int code, String message);
}
