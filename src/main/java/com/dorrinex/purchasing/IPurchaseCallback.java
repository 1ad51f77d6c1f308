/*
 * Callback contract reporting either the purchases delivered or a failure code and message.
 */
package com.dorrinex.purchasing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface IPurchaseCallback {
    void OnSuccess(List<Purchase> purchases);
    void OnFailed(int code, String message);
}
