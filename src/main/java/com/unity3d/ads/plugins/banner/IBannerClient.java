package com.unity3d.ads.plugins.banner;

import com.unity3d.ads.plugins.base.IAdClient;

public interface IBannerClient extends IAdClient {
    /**
     * position: 0 top, 1 bottom, 2 top left, 3 top right, 4 bottom left, 5 bottom right, 6 center.
     */
    void load(String placementId, int width, int height, int position);

    void show(String placementId);

    void hide(String placementId);

    boolean isReady(String placementId);

    void setExtraParameter(String placementId, String key, String value);
}
