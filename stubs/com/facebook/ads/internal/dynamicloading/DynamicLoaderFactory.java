// Stand-in for Facebook Audience Network's loader of its bidder-token API (an ad service, not
// rebuilt here): a fresh token for the app on each call, which, as the token blocks, must not be
// asked for on the main thread.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public final class DynamicLoaderFactory {
    private DynamicLoaderFactory() {
    }

    public static DynamicLoader makeLoader(Context context) {
        return new DynamicLoader();
    }

    public static final class DynamicLoader {
        public BidderTokenProviderApi createBidderTokenProviderApi() {
            return new BidderTokenProviderApi();
        }
    }

    public static final class BidderTokenProviderApi {
        public String getBidderToken(Context context) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("the bidder token is not to be fetched on the main thread");
            }
            return context.getPackageName() + ":" + UUID.randomUUID();
        }
    }
}
