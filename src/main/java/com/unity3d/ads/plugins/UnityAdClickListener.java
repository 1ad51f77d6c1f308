/*
 * Told of a click on a placement's ad, with its extra parameters.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.ExtraParams;

public interface UnityAdClickListener {
    void OnAdClicked(String placementId, ExtraParams extraParams);
}
