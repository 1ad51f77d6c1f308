package com.unity3d.ads.plugins.base;

/**
 * The reward a user earned; the no-argument form is a reward of unknown type and amount.
 */
public class Reward {
    private final String type;
    private final int amount;

    public Reward() {
        this(null, 0);
    }

    public Reward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "Reward{type='" + type + "', amount=" + amount + '}';
    }
}
