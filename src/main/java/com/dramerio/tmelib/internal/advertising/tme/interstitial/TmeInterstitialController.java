/*
 * Keeps one Facebook InterstitialAd for an activity, created on the first fetch and reused after
 * that. load fetches only when preload is set. show either displays a loaded ad, or records the
 * request and starts a fetch. The relay listener keeps the fetching and loaded flags, passes each
 * SDK callback on to the optional outside listener, and schedules the auto show. destroy cancels
 * pending posts and releases the ad, and a later fetch builds a new one.
 */
package com.dramerio.tmelib.internal.advertising.tme.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * The t-me interstitial: a Facebook interstitial that is fetched ahead (preload) or when first asked for, and,
 * with auto show, shown by itself a few seconds after it loads when a show was asked for before.
 */
public class TmeInterstitialController {

    private final TmeAppCompatActivity activity;
    private final String unitId;
    private final int autoShowSeconds;
    /**
     * Carries only the delayed auto show; show and destroy clear it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean preload;
    private boolean autoShow;
    private boolean mute;
    private InterstitialAdListener listener;
    private InterstitialAd interstitialAd;
    /**
     * True from loadAd until onAdLoaded or onError. It stops a second loadAd while one is in
     * flight.
     */
    private boolean fetching;
    /**
     * True from onAdLoaded until the ad is shown or the controller is destroyed.
     */
    private boolean loaded;
    /**
     * Set when show finds no ad and cleared when an ad is shown. Only then does a finished load
     * show the ad by itself.
     */
    private boolean showRequested;

    private final InterstitialAdListener relay = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (listener != null) listener.onInterstitialDisplayed(ad);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (listener != null) listener.onInterstitialDismissed(ad);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Clearing the flag lets the next show or load retry. showRequested stays set, so a
            // later successful load can still show itself.
            fetching = false;
            if (listener != null) listener.onError(ad, error);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            fetching = false;
            loaded = true;
            if (listener != null) listener.onAdLoaded(ad);
            if (showRequested && autoShow) {
                // Example: autoShowSeconds 3 posts the show 3000 ms after the load. The long
                // factor keeps the multiplication in long arithmetic.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When this runs, loaded is still true unless the ad was shown or
                        // destroyed in the meantime, so show() displays it.
                        show();
                    }
                }, autoShowSeconds * 1000L);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) listener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (listener != null) listener.onLoggingImpression(ad);
        }
    };

    public TmeInterstitialController(TmeAppCompatActivity activity, String unitId, int autoShowSeconds, boolean preload, boolean autoShow, boolean mute) {
        this.activity = activity;
        this.unitId = unitId;
        this.autoShowSeconds = autoShowSeconds;
        this.preload = preload;
        this.autoShow = autoShow;
        this.mute = mute;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Without preload nothing is fetched until the first show.
        if (preload) fetch();
    }

    public void show() {
        if (loaded) {
            // The flags are reset before the ad is shown, so the next show starts a new fetch.
            loaded = false;
            showRequested = false;
            handler.removeCallbacksAndMessages(null); // a pending auto show would fetch and show a second ad
            interstitialAd.show();
        } else {
            showRequested = true;
            // fetch returns at once if a load is already in flight.
            fetch();
        }
    }

    public void destroy() {
        // Drops any auto show still pending. showRequested is left as it is.
        handler.removeCallbacksAndMessages(null);
        fetching = false;
        loaded = false;
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Detached after destroy so that the relay gets no more callbacks from the old ad.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    private void fetch() {
        // Guards against a second concurrent load and against reloading over an ad that has not
        // been shown yet.
        if (fetching || loaded) return;
        fetching = true;
        // The ad object and its listener are set up once and reused for each loadAd.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, unitId);
            interstitialAd.setAdListener(relay);
        }
        interstitialAd.loadAd();
    }
}
