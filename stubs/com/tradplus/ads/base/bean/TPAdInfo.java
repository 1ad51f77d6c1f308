// Stand-in for the TradPlus ad SDK (an ad service, not rebuilt here): what is known of a loaded
// ad: the unit it filled (and the main unit behind a shared one), its eCPM as text, its source.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String tpAdUnitId;
    public String true_adunit_id;
    public String ecpm;
    public String adNetworkId;
    public String adSourceName;
    public String adSourceId;

    @Override
    public String toString() {
        return "TPAdInfo{" + tpAdUnitId + ", ecpm=" + ecpm + ", " + adSourceName + "}";
    }
}
