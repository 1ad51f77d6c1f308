package com.unity3d.ads.plugins;

/**
 * Told the result of an initialization; the game's C# side implements it.
 */
public interface InitializedCallback {
    void OnInitialized(boolean success);
}
