/*
 * Told the revenue a placement's ad earned, as an AdValue with extra parameters.
 */
package com.unity3d.ads.plugins;

import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;

public interface UnityAdPaidListener {
    void OnAdPaid(String placementId, AdValue value, ExtraParams extraParams);
}
