/*
 * String-based show failure: the placement and its error as JSON.
 */
package com.unity3d.ads.plugins.transform;

public interface IUnityAdFailedToShowListener2 {
    void OnAdFailedToShow(String placementId, String errorJson);
}
