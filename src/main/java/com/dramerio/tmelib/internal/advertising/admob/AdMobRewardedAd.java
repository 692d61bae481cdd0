/*
 * Connects the Google Mobile Ads rewarded-video instance to RewardAdapter by relaying each SDK
 * callback to the matching RewardAdapter handler. A granted reward is converted into a
 * RewardEarned carrying the SDK's type and amount. Nothing talks to the SDK until load runs.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dramerio.tmelib.internal.advertising.reward.RewardAdapter;
import com.dramerio.tmelib.internal.advertising.reward.RewardConfig;
import com.dramerio.tmelib.internal.advertising.reward.RewardEarned;

public class AdMobRewardedAd extends RewardAdapter {

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Every callback forwards unchanged except onRewarded, which repackages the RewardItem; a load
     * failure passes on only the integer code.
     */
    private RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            onAdLoaded();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            onAdOpened();
        }

        @Override
        public void onRewardedVideoStarted() {
            onVideoStarted();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onAdClosed();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            AdMobRewardedAd.this.onRewarded(new RewardEarned(rewardItem.getType(), rewardItem.getAmount()));
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            onAdLeftApplication();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            onFailedToLoad(errorCode);
        }
    };

    public AdMobRewardedAd(Activity activity, String unitId, int placement, RewardConfig config) {
        super("admob", activity, unitId, placement, config);
    }

    @Override
    public void load() {
        // Unlike the interstitial adapters, load has no attempt guard, so each call sets loading
        // and issues a new request.
        state = RewardState.loading;
        this.rewardedVideoAd =  MobileAds.getRewardedVideoAdInstance(activity);
        // The listener is set again on every load, so this adapter receives the callbacks for the
        // instance it just fetched.
        this.rewardedVideoAd.setRewardedVideoAdListener(rewardedListener);
        this.rewardedVideoAd.loadAd(unitId, AdMobRequestFactory.createAdRequest());
    }


}
