/*
 * Base class for a rewarded video from one network. A subclass starts the load and calls the
 * protected hooks as the network reports events; those hooks move state and tell the RewardConfig
 * listener. Opening the ad adds to the show count and leaving the app adds to the click count,
 * both in AdvertisingManager.
 */
package com.dramerio.tmelib.internal.advertising.reward;

import android.app.Activity;

import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

/**
 * A rewarded video ad of one network.
 */
public abstract class RewardAdapter {

    public enum RewardState {
        idle,
        loading,
        loaded,
        showing,
        failed
    }

    protected final String name;
    protected final Activity activity;
    protected final String unitId;
    protected final int placement;
    protected final RewardConfig.Listener listener;
    protected RewardState state = RewardState.idle;

    public RewardAdapter(String name, Activity activity, String unitId, int placement, RewardConfig config) {
        this.name = name;
        this.activity = activity;
        this.unitId = unitId;
        this.placement = placement;
        this.listener = config.listener;
    }

    public abstract void load();

    protected void onAdLoaded() {
        // The state is set before the listener runs, so a listener that checks it already sees
        // loaded.
        state = RewardState.loaded;
        listener.onLoaded(this);
    }

    protected void onAdOpened() {
        state = RewardState.showing;
        // The show is counted when the ad opens; onVideoStarted sets the same state without
        // counting, so a video is not counted twice.
        AdvertisingManager.getInstance().recordShow();
    }

    protected void onVideoStarted() {
        state = RewardState.showing;
    }

    protected void onAdClosed() {
        // Back to idle, so the adapter can be loaded again after closing.
        state = RewardState.idle;
        listener.onClosed(this);
    }

    protected void onRewarded(RewardEarned reward) {
        listener.onRewarded(this, reward);
    }

    protected void onAdLeftApplication() {
        // Leaving the app counts as a click.
        AdvertisingManager.getInstance().recordClick();
    }

    protected void onFailedToLoad(int errorCode) {
        state = RewardState.failed;
        // Only the placement is reported, because the listener has no reference to this adapter on
        // failure.
        listener.onFailed(placement, new AdvertisingError());
    }
}
