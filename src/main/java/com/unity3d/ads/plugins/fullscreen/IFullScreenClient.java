/*
 * A full-screen ad client: load, check readiness and show per placement, with extra parameters.
 */
package com.unity3d.ads.plugins.fullscreen;

import com.unity3d.ads.plugins.base.IAdClient;

public interface IFullScreenClient extends IAdClient {
    void load(String placementId);

    void show(String placementId);

    boolean isReady(String placementId);

    void setExtraParameter(String placementId, String key, String value);
}
