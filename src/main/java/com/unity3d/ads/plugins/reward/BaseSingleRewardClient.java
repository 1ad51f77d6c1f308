/*
 * Marks a reward client as an ISingleAdClient without adding behavior; both constructors forward
 * unchanged to BaseRewardClient, which does the callback conversion and full-screen setup.
 */
package com.unity3d.ads.plugins.reward;

import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.transform.UnityFullScreenCallback2;

public abstract class BaseSingleRewardClient extends BaseRewardClient implements ISingleAdClient {
    public BaseSingleRewardClient(Platform platform, UnityFullScreenCallback callback) {
        super(platform, callback);
    }

    public BaseSingleRewardClient(Platform platform, UnityFullScreenCallback2 callback) {
        super(platform, callback);
    }
}
