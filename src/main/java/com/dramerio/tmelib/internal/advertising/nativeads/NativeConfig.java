package com.dramerio.tmelib.internal.advertising.nativeads;

import com.dramerio.tmelib.internal.advertising.AdvertisingError;

/**
 * Whom a native ad adapter tells about its load.
 */
public class NativeConfig {
    public interface Listener {
        void onLoaded(NativeAdapter adapter);

        void onFailed(int placement, AdvertisingError error);
    }

    final Listener listener;

    public NativeConfig(Listener listener) {
        this.listener = listener;
    }
}
