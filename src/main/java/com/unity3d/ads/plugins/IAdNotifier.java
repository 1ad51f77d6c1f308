package com.unity3d.ads.plugins;

/**
 * A bidding client told whether its bid won or lost the auction.
 */
public interface IAdNotifier {
    void notifyWin(String placementId);

    void notifyLoss(String placementId);
}
