/*
 * String-based click on a placement's ad, without extra parameters.
 */
package com.unity3d.ads.plugins.transform;

public interface UnityAdClickListener2 {
    void OnAdClicked(String placementId);
}
