/*
 * String-based impression of a placement's ad, without extra parameters.
 */
package com.unity3d.ads.plugins.transform;

public interface UnityAdImpressionCallback2 {
    void OnAdImpression(String placementId);
}
