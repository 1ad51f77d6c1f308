/*
 * Abstract base for reward ad clients that accepts either callback style and hands both to
 * BaseFullScreenClient with the fixed first argument 2.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.fullscreen.BaseFullScreenClient;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseRewardClient extends BaseFullScreenClient implements IRewardClient {
    public BaseRewardClient(Platform platform, UnityFullScreenCallback callback) {
        super(2, platform, callback);
    }

    public BaseRewardClient(Platform platform, UnityFullScreenCallback2 callback) {
        // Converts the second callback style into a UnityFullScreenCallback first, so the parent
        // only ever sees one callback type.
        this(platform, TransformCallbackFactory.transform(callback));
    }
}
