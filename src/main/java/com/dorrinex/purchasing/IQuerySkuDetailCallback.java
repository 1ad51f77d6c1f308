package com.dorrinex.purchasing;

/**
 * Receives each product found, then the end of the query, or its failure.
 */
public interface IQuerySkuDetailCallback {
    void onLoadData(StoreProduct product);

    void onSucceed();

    void onFailed(int code, String message);
}
