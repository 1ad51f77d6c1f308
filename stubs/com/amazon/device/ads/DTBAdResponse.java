// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): a bid
// won for a slot, which MAX takes into its auction.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{" + size + "}";
    }
}
