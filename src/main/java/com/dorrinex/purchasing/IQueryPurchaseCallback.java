package com.dorrinex.purchasing;

/**
 * Receives each owned purchase (restore), then the end of the query, or its failure.
 */
public interface IQueryPurchaseCallback {
    void onDataLoad(ITransaction transaction);

    void onSucceed();

    void onFailed(int code, String message);
}
