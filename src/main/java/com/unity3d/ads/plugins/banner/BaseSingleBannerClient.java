/*
 * Banner base that also implements ISingleAdClient and adds no behaviour of its own. Both
 * constructors forward to BaseBannerClient; the UnityBannerCallback2 one first adapts the callback
 * through TransformCallbackFactory.
 */
package com.unity3d.ads.plugins.banner;

import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.base.ISingleAdClient;
import com.unity3d.ads.plugins.core.Platform;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public abstract class BaseSingleBannerClient extends BaseBannerClient implements ISingleAdClient {

    public BaseSingleBannerClient(Platform platform, UnityBannerCallback unityCallback) {
        super(platform, unityCallback);
    }

    public BaseSingleBannerClient(Platform platform, UnityBannerCallback2 unityCallback) {
        this(platform, TransformCallbackFactory.transform(unityCallback));
    }

}
