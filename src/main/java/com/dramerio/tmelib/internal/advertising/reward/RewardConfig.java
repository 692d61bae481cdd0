package com.dramerio.tmelib.internal.advertising.reward;

import com.dramerio.tmelib.internal.advertising.AdvertisingError;

/**
 * Whom a rewarded ad adapter tells about its load, its close and the reward.
 */
public class RewardConfig {
    public interface Listener {
        void onLoaded(RewardAdapter adapter);

        void onFailed(int placement, AdvertisingError error);

        void onRewarded(RewardAdapter adapter, RewardEarned reward);

        void onClosed(RewardAdapter adapter);
    }

    final Listener listener;

    public RewardConfig(Listener listener) {
        this.listener = listener;
    }
}
