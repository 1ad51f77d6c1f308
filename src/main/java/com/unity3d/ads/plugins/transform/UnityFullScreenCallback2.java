/*
 * Every string-based full-screen event that the C# side implements, combined: load, impression,
 * click, paid, bidding, close and show failure.
 */
package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.base.IUnityCallback;

public interface UnityFullScreenCallback2 extends IUnityCallback, UnityAdLoadCallback2,
        UnityAdImpressionCallback2, UnityAdClickListener2, UnityAdPaidListener2, UnityAdBiddingCallback2,
        IUnityAdCloseListener2, IUnityAdFailedToShowListener2 {
}
