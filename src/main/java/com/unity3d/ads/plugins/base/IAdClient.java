/*
 * An ad client of one format on one Platform, destroyed per placement.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.core.Platform;

public interface IAdClient {
    /**
     * 0 banner, 1 interstitial, 2 reward.
     */
    int adFormat();

    Platform platform();

    void destroy(String placementId);

    boolean isDestroyed();
}
