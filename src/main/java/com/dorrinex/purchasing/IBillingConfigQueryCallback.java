package com.dorrinex.purchasing;

/**
 * Reports the billing configuration (the account's country).
 */
public interface IBillingConfigQueryCallback {
    void onSuccess(BillingConfigInfo config);

    void onFailed(int code, String message);
}
