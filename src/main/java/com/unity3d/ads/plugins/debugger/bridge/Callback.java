/*
 * Receives one typed result; the debugger gets Unity's answers through it.
 */
package com.unity3d.ads.plugins.debugger.bridge;

public interface Callback<T> {
    void onResult(T result);
}
