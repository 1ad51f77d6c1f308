/*
 * Adds the single-ad marker interface to the interstitial base and adds no behavior of its own.
 * Both constructors mirror the parent's, and the newer callback type is converted before it is
 * handed to the older-callback constructor.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseSingleInterstitialClient extends BaseInterstitialClient
        implements ISingleAdClient {
    public BaseSingleInterstitialClient(Platform platform, UnityFullScreenCallback callback) {
        super(platform, callback);
    }

    public BaseSingleInterstitialClient(Platform platform, UnityFullScreenCallback2 callback) {
        this(platform, TransformCallbackFactory.transform(callback));
    }
}
