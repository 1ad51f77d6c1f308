package com.unity3d.ads.plugins.base;

/**
 * A client that bids first and loads the creative only when told to.
 */
public interface IBiddingAdClient {
    void setInterceptAdCreativeRequest(String placementId, boolean intercept);

    boolean isInterceptAdCreativeRequest(String placementId);

    void notifyLoadAdCreative(String placementId);

    void notifyNotLoadAdCreative(String placementId);
}
