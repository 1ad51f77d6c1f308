// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): the network adapter behind
// a loaded full-screen ad. The ad is ready until it is shown or destroyed.
package com.tradplus.ads.base.adapter;

public class TPBaseAdapter {
    private boolean ready = true;

    public boolean isReady() {
        return ready;
    }

    /** Uses the ad up; true when it was still ready. */
    public boolean consume() {
        boolean was = ready;
        ready = false;
        return was;
    }
}
