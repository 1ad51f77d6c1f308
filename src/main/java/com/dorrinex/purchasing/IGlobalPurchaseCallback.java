package com.dorrinex.purchasing;

/**
 * Reports the outcome of each purchase flow (and subscriptions made up at connect) to the game.
 */
public interface IGlobalPurchaseCallback {
    void OnSuccess(ITransaction transaction);

    void OnPurchasedFailed(int code, String message);
}
