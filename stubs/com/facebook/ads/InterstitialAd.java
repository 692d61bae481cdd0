// Stand-in for Facebook Audience Network's InterstitialAd: a(listener), a() load, b() destroy, c() show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.forPlacement(placementId);
                loaded = error == null;
                if (listener == null) return;
                if (loaded) {
                    listener.a(InterstitialAd.this);
                } else {
                    listener.a(InterstitialAd.this, error);
                }
            }
        });
    }

    public void b() {
        loaded = false;
    }

    /** Shows the loaded ad: it reports displayed, then dismissed a second later (the user closing it). */
    public boolean c() {
        if (!loaded) return false;
        loaded = false;
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.d(InterstitialAd.this);
                if (listener != null) listener.c(InterstitialAd.this);
                AdError.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.e(InterstitialAd.this);
                    }
                }, 1000);
            }
        });
        return true;
    }
}
