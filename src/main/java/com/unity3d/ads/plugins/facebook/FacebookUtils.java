/*
 * Static helpers for the Facebook bidding flow: turning a bid price into revenue, building test
 * placement ids, choosing the placement id for the SDK request, and re-posting bidder callbacks
 * through Handler.postMain.
 */
package com.unity3d.ads.plugins.facebook;

import android.text.TextUtils;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.unity3d.ads.plugins.Handler;

public final class FacebookUtils {

    private FacebookUtils() {
        throw new UnsupportedOperationException();
    }

    static double getRevenueAd(BidWithNotification bidResponse) {
        if (bidResponse == null) {
            // -1 marks a missing bid; otherwise the price is scaled by 0.01, e.g. 250 becomes 2.5.
            return -1;
        }
        return bidResponse.getPrice() * 0.01;
    }

    public static String getTestPlacementId(int adType, String pid) {
        // An id that already contains '#' is returned unchanged, so applying this twice never
        // stacks prefixes.
        if (pid.contains("#")) {
            return pid;
        }
        switch (adType) {
            case 0:
            case 1:
                return "IMG_16_9_APP_INSTALL#" + pid;
            case 2:
                return "VID_HD_9_16_39S_APP_INSTALL#" + pid;
            default:
                return pid;
        }
    }


    static void retrieveBidWithNotificationCompleted(final BidderWithNotifier bidder, final BidResponseCallback callback) {
        // Each outcome is re-posted through Handler.postMain before the caller's callback runs, so
        // callers such as FacebookRewardClient receive results from that posted task rather than
        // the bidder's own thread.
        bidder.retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification bidResponse) {
                Handler.postMain(() -> callback.handleBidResponse(bidResponse));
            }

            @Override
            public void handleBidResponseFailure(String errorMsg) {
                Handler.postMain(() -> callback.handleBidResponseFailure(errorMsg));
            }
        });
    }

    public static String selectRequestSdkPlacementId(String uid, String returnSdkPlaceId, String fbTestPlaceId) {
        boolean hasBidSdkPlaceId = !TextUtils.isEmpty(returnSdkPlaceId);
        String selectedPlaceId = null;
        // In test mode the bid's placement id wins, with the test id as fallback. Outside test
        // mode, or if both are empty, the second check picks the bid's id or else uid. For
        // example, not in test mode with an empty bid id, the result is uid.
        if (FacebookCfg.getDefault().isTestMode()) {
            selectedPlaceId = hasBidSdkPlaceId ? returnSdkPlaceId : fbTestPlaceId;

        }
        if (TextUtils.isEmpty(selectedPlaceId)) {
            selectedPlaceId = hasBidSdkPlaceId ? returnSdkPlaceId : uid;
        }
        return selectedPlaceId;
    }
}
