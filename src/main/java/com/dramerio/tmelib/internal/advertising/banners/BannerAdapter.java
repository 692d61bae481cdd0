/*
 * Base class for a banner from one ad network. A subclass implements load and show, moves state
 * from idle towards loaded or failed, reports to the listener taken from its BannerConfig, and
 * calls release once a loaded banner is handed over, which adds one to AdvertisingManager's show
 * count.
 */
package com.dramerio.tmelib.internal.advertising.banners;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

/**
 * A banner of one network that loads into a container.
 */
public abstract class BannerAdapter {

    public enum BannerState {
        idle,
        loading,
        loaded,
        failed
    }

    protected final String name;
    protected final ViewGroup container;
    protected final Activity activity;
    protected final String unitId;
    protected final int placement;
    protected final BannerConfig.Listener listener;
    /**
     * Starts as idle; only subclasses move it on, and this class never reads it.
     */
    protected BannerState state = BannerState.idle;

    public BannerAdapter(String name, ViewGroup container, Activity activity, String unitId, int placement, BannerConfig config) {
        this.name = name;
        this.container = container;
        this.activity = activity;
        this.unitId = unitId;
        this.placement = placement;
        // Only the listener is kept from the config, so config must not be null.
        this.listener = config.listener;
    }

    public abstract void load();

    public abstract void show();

    /** The loaded banner is handed to the user: counts as shown. */
    protected void release() {
        AdvertisingManager.getInstance().recordShow();
    }
}
