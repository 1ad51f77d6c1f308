// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): its version.
package com.tradplus.ads.base;

public final class TradPlus {
    private TradPlus() {
    }

    public static String getTradPlusVersion() {
        return "1.0.0-stand-in";
    }
}
