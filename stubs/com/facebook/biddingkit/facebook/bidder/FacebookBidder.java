// Stand-in for Facebook BiddingKit's Audience Network bidder (an ad service, not rebuilt here): on
// a worker, a bid for the placement asked, priced by its format (cents per thousand impressions),
// with a payload "<placement>:<format>:<id>" that loads it; an empty app, placement or token fails.
package com.facebook.biddingkit.facebook.bidder;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.BidderWithNotifier;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import java.util.UUID;

public class FacebookBidder implements BidderWithNotifier {
    private final Builder builder;

    private FacebookBidder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void retrieveBidWithNotificationCompleted(BidResponseCallback callback) {
        // The real bidder sends a bid request over the network; here a plain thread answers with
        // no request made.
        new Thread(() -> {
            if (TextUtils.isEmpty(builder.appId) || TextUtils.isEmpty(builder.placementId)
                    || TextUtils.isEmpty(builder.token)) {
                callback.handleBidResponseFailure("app id, placement id and bidder token are needed");
                return;
            }
            Log.i("BiddingKit", "bid " + builder.placementId + " " + builder.format + " test " + builder.testMode);
            callback.handleBidResponse(new BidWithNotification(builder.placementId, price(builder.format),
                    builder.placementId + ":" + builder.format + ":" + UUID.randomUUID()));
        }).start();
    }

    /**
     * Prices here are fixed per format, in cents per thousand impressions; the real bidder's price
     * comes back from the Audience Network auction.
     */
    private static double price(FacebookAdBidFormat format) {
        switch (format) {
            case INTERSTITIAL:
                return 600;
            case REWARDED_VIDEO:
                return 1000;
            case BANNER_HEIGHT_250:
                return 250;
            case BANNER_HEIGHT_90:
                return 90;
            default:
                return 50;
        }
    }

    public static class Builder {
        private final String appId;
        private final String placementId;
        private final FacebookAdBidFormat format;
        private final String token;
        private boolean testMode;

        public Builder(String appId, String placementId, FacebookAdBidFormat format, String token) {
            this.appId = appId;
            this.placementId = placementId;
            this.format = format;
            this.token = token;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public FacebookBidder buildWithNotifier() {
            return new FacebookBidder(this);
        }
    }
}
