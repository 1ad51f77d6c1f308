// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): the
// answer to one bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
