// Stand-in for Facebook Audience Network's InterstitialAd.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is fetched: only an empty or "null" placement fails, and any other id
                // loads.
                AdError error = AdError.forPlacement(placementId);
                loaded = error == null;
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    /** Shows the loaded ad: it reports displayed, then dismissed a second later (the user closing it). */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialDisplayed(InterstitialAd.this);
                if (listener != null) listener.onLoggingImpression(InterstitialAd.this);
                // The real ad reports dismissal only when the user closes it, but here it is
                // posted on its own one second after display, and onAdClicked never fires.
                AdError.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
                    }
                }, 1000);
            }
        });
        return true;
    }
}
