/*
 * Receives the typed result of a query through onResult.
 */
package com.unity3d.ads.plugins;

public interface QueryCallback<T> {
    void onResult(T result);
}
