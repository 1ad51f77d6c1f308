// Stand-in for Facebook BiddingKit's bidder (an ad service, not rebuilt here).
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier {
    void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
