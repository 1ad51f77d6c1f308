// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): one bid
// request. It answers once, on the main thread: a bid for its slot when APS is initialized and the
// slot is named, else a failure.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length > 0 ? sizes[0] : null;
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdSize asked = size;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                Log.i(AdRegistration.TAG, "bid failed, not initialized: " + asked);
                callback.onFailure(new AdError(1, "APS is not initialized"));
            } else if (asked == null || TextUtils.isEmpty(asked.getSlotUUID())) {
                Log.i(AdRegistration.TAG, "bid failed, no slot: " + asked);
                callback.onFailure(new AdError(2, "no slot to bid for"));
            } else {
                Log.i(AdRegistration.TAG, "bid " + asked);
                callback.onSuccess(new DTBAdResponse(asked));
            }
        });
    }
}
