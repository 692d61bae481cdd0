/*
 * Base class for a native ad from one network. It keeps the layout resource to inflate, the
 * container to place it in, the unit id and the placement. A subclass implements load and show,
 * moves state between idle, loading, loaded and failed, and reports to the NativeConfig listener.
 * release adds one to AdvertisingManager's show count when a loaded ad is handed over.
 */
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

/**
 * A native ad of one network, bound into a layout inside a container.
 */
public abstract class NativeAdapter {

    public enum NativeState {
        idle,
        loading,
        loaded,
        failed
    }

    protected final String name;
    /**
     * A layout resource id that the subclass inflates for the ad's views; this class only stores
     * it.
     */
    protected final int layoutId;
    protected final ViewGroup container;
    protected final Activity activity;
    protected final String unitId;
    protected final int placement;
    protected final NativeConfig.Listener listener;
    /**
     * Starts as idle; only subclasses change it.
     */
    protected NativeState state = NativeState.idle;

    public NativeAdapter(String name, int layoutId, ViewGroup container, Activity activity, String unitId, int placement, NativeConfig config) {
        this.name = name;
        this.layoutId = layoutId;
        this.container = container;
        this.activity = activity;
        this.unitId = unitId;
        this.placement = placement;
        // The config itself is not kept, only its listener, so config must not be null.
        this.listener = config.listener;
    }

    public abstract void load();

    public abstract void show();

    /** The loaded ad is handed to the user: counts as shown. */
    protected void release() {
        AdvertisingManager.getInstance().recordShow();
    }
}
