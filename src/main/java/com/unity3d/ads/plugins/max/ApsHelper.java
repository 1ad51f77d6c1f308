package com.unity3d.ads.plugins.max;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;

/**
 * APS bids taken into the MAX auction: the MAX clients load only once the bid has answered.
 */
final class ApsHelper {
    private ApsHelper() {
    }

    /** One bid request for one slot size; APS answers the callback once, success or failure. */
    static void loadApsBid(DTBAdSize size, DTBAdCallback callback) {
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(size);
        request.loadAd(callback);
    }
}
