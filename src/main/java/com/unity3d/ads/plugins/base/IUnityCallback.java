package com.unity3d.ads.plugins.base;

/**
 * Marker of the callbacks that the game's C# side hands to an ad client.
 */
public interface IUnityCallback {
}
