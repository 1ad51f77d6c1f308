/*
 * Told that a placement's ad made an impression, with its extra parameters.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;

public interface UnityAdImpressionCallback {
    void OnAdImpression(String placementId, ExtraParams extraParams);
}
