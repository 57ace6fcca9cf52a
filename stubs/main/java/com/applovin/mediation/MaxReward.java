/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the reward of a rewarded ad,
 * as the ad unit configures it (none is configured here).
 */
package com.applovin.mediation;

public class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
