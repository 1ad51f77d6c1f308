/*
 * Full-screen callbacks: the load, bid, impression, click and paid events, plus a failure to show
 * with its error and the close with extra parameters.
 */
package com.unity3d.ads.plugins.fullscreen;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.UnityAdBiddingCallback;
import com.unity3d.ads.plugins.UnityAdClickListener;
import com.unity3d.ads.plugins.UnityAdImpressionCallback;
import com.unity3d.ads.plugins.UnityAdLoadCallback;
import com.unity3d.ads.plugins.UnityAdPaidListener;
import com.unity3d.ads.plugins.base.ExtraParams;

public interface UnityFullScreenCallback extends UnityAdLoadCallback, UnityAdImpressionCallback,
        UnityAdClickListener, UnityAdPaidListener, UnityAdBiddingCallback {
    /**
     * Reported when showing fails, apart from OnAdFailedToLoad for load errors.
     */
    void OnAdFailedToShow(String placementId, IErrorClient errorClient);

    void OnAdClosed(String placementId, ExtraParams extraParams);
}
