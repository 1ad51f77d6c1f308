// Stand-in for the LevelPlay SDK (an ad service, not rebuilt here): the reward a rewarded ad
// grants.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    private final String name;
    private final int amount;

    public LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "LevelPlayReward{" + name + ", " + amount + "}";
    }
}
