package com.dorrinex.purchasing;

/**
 * Hands on each paid in-app order that was never confirmed, so the game can deliver it.
 */
public interface IMakeUpCallback {
    void onMakeUp(ITransaction transaction);

    void onFailed(int code, String message);
}
