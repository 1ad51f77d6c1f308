/*
 * Receives the outcome of SDK initialisation as a single success flag.
 */
package com.unity3d.ads.plugins.max.adx.callback;

public interface InitCallback {

    void onResult(boolean success);
}
