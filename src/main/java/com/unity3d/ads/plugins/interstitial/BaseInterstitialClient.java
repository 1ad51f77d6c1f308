/*
 * Sets up the shared base for interstitial clients. Both constructors end in the full-screen base
 * constructor with the format code fixed, so a subclass only has to supply a platform and a
 * callback of either kind.
 */
package com.unity3d.ads.plugins.interstitial;

import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.fullscreen.BaseFullScreenClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseInterstitialClient extends BaseFullScreenClient
        implements IInterstitialClient {
    public BaseInterstitialClient(Platform platform, UnityFullScreenCallback callback) {
        // 1 is the interstitial ad format
        super(1, platform, callback);
    }

    /**
     * The newer callback type is first adapted to the older one, so both constructors reach the
     * base class the same way.
     */
    public BaseInterstitialClient(Platform platform, UnityFullScreenCallback2 callback) {
        this(platform, TransformCallbackFactory.transform(callback));
    }
}
