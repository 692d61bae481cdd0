// Stand-in for Facebook Audience Network's NativeAdsManager.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.forPlacement(placementId);
                ads.clear();
                if (error == null) {
                    // Always fills exactly count ads, named after the placement plus #1 up to
                    // #count, where the real manager may return fewer.
                    for (int i = 1; i <= count; i++) {
                        ads.add(new NativeAd(context, placementId + "#" + i));
                    }
                }
                if (listener == null) return;
                if (error == null) {
                    listener.onAdsLoaded();
                } else {
                    listener.onAdError(error);
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) return null;
        return ads.get(next++ % ads.size());
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }
}
