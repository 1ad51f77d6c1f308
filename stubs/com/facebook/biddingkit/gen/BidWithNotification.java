// Stand-in for Facebook BiddingKit's bid (an ad service, not rebuilt here): a price in cents per
// thousand impressions for one placement, and the payload that loads its ad. The auction's
// outcome is logged (tag "BiddingKit"), once.
package com.facebook.biddingkit.gen;

import android.util.Log;

public class BidWithNotification {
    private final String placementId;
    private final double price;
    private final String payload;
    private boolean notified;

    public BidWithNotification(String placementId, double price, String payload) {
        this.placementId = placementId;
        this.price = price;
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        report("win");
    }

    public void notifyLoss() {
        report("loss");
    }

    private synchronized void report(String outcome) {
        if (notified) return;
        notified = true;
        Log.i("BiddingKit", outcome + " " + placementId + " at " + price);
    }
}
