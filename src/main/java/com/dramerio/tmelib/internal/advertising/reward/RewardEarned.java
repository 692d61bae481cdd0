/*
 * Immutable description of a reward, its type and amount, that a rewarded adapter passes to its
 * listener's onRewarded.
 */
package com.dramerio.tmelib.internal.advertising.reward;

public class RewardEarned {
    public final String type;
    public final int amount;

    public RewardEarned(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
