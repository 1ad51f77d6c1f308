package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

/**
 * Turns the string-based "2" callbacks of the game's C# side into the object-based callbacks that
 * the ad clients report to.
 */
public final class TransformCallbackFactory {

    private TransformCallbackFactory() {
    }

    public static UnityBannerCallback transform(UnityBannerCallback2 callback) {
        return new UnityCallback2(callback);
    }

    public static UnityFullScreenCallback transform(UnityFullScreenCallback2 callback) {
        return new UnityCallback2(callback);
    }
}
