// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): what is known of a loaded ad:
// its network, the instance that filled it and its revenue per impression (USD).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String instanceId;
    private final double revenue;

    public LevelPlayAdInfo(String instanceId, double revenue) {
        this.instanceId = instanceId;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return "LevelPlay house ad";
    }

    public String getInstanceId() {
        return instanceId;
    }

    public double getRevenue() {
        return revenue;
    }
}
