/*
 * Wraps the listener that a banner adapter copies when it is built and later calls with the loaded
 * adapter, or with the placement and error on failure.
 */
package com.dramerio.tmelib.internal.advertising.banners;

import com.dramerio.tmelib.internal.advertising.AdvertisingError;

/**
 * Whom a banner adapter tells about its load.
 */
public class BannerConfig {
    public interface Listener {
        void onLoaded(BannerAdapter adapter);

        void onFailed(int placement, AdvertisingError error);
    }

    /**
     * Package-private so that BannerAdapter can read it.
     */
    final Listener listener;

    public BannerConfig(Listener listener) {
        this.listener = listener;
    }
}
