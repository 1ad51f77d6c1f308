package com.unity3d.ads.plugins.transform;

public interface UnityAdPaidListener2 {
    /**
     * valueMicros: the revenue in micros of the currency; extraJson may be null.
     */
    void OnAdPaid(String placementId, long valueMicros, String currencyCode, String extraJson);
}
