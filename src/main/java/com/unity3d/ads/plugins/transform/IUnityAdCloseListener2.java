/*
 * String-based close event of a placement, for the C# side.
 */
package com.unity3d.ads.plugins.transform;

public interface IUnityAdCloseListener2 {
    void OnAdClosed(String placementId);
}
