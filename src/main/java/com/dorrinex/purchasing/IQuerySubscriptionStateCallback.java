package com.dorrinex.purchasing;

/**
 * Reports whether a subscription is active.
 */
public interface IQuerySubscriptionStateCallback {
    void OnCompleted(boolean subscribed);
}
