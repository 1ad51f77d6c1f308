package com.dorrinex.purchasing;

/**
 * Reports the outcome of acknowledging or consuming a purchase.
 */
public interface IAcknowledgeCallback {
    void onSucceed();

    void onFailed(int code, String message);
}
