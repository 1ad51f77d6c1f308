/*
 * Every banner event of a placement: load, bid, impression, click and paid, plus
 * OnBannerDetailOpened and OnBannerDetailClosed.
 */
package com.unity3d.ads.plugins;

public interface UnityBannerCallback extends UnityAdLoadCallback, UnityAdImpressionCallback,
        UnityAdClickListener, UnityAdPaidListener, UnityAdBiddingCallback {
    void OnBannerDetailOpened(String placementId);

    void OnBannerDetailClosed(String placementId);
}
