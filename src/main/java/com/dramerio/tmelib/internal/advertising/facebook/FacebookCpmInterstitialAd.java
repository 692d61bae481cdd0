/*
 * Drives an interstitial through TmeInterstitialController rather than an SDK ad object, while
 * listening with an Audience Network InterstitialAdListener. That listener forwards the callbacks
 * to BaseInterstitial's loaded, closed, failed and clicked handlers. The constructor builds the
 * controller and configures it with preload, mute and the listener. load requests at most one load
 * while showAttempts is below 1, show calls the base class and then the controller, and onDestroy
 * tears the controller down and clears the references.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.BaseInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialStateListener;
import com.dramerio.tmelib.internal.advertising.tme.interstitial.TmeInterstitialController;

/**
 * uses the t-me interstitial items
 */
public class FacebookCpmInterstitialAd extends BaseInterstitial {
    /**
     * These three flags start false and nothing in this class changes them, so the controller's
     * constructor always receives false for all three.
     */
    private boolean preloadEnabled = false;
    private boolean autoShowEnabled = false;
    private boolean muteEnabled = false;
    private TmeInterstitialController tmeController;
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onAdClosed();
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError error) {
            onAdFailedToLoad(new AdError(error.getErrorCode(), error.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookCpmInterstitialAd.this.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookCpmInterstitialAd.this.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public FacebookCpmInterstitialAd(String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener, boolean preload, boolean mute, int autoShowSeconds) {
        super("t-me", unitId, stateListener, context, listener);
        Log.d(name, preload + " " + mute + " " + autoShowSeconds);

        // Registers the configured test devices with Audience Network before the controller is
        // created.
        FacebookTestSettings.enableTestDevices();

        tmeController = new TmeInterstitialController(context, unitId, autoShowSeconds, preloadEnabled, autoShowEnabled, muteEnabled);
        // The caller's preload and mute values reach the controller through setters after
        // construction; of the three tuning arguments, only autoShowSeconds goes through the
        // constructor.
        tmeController.setPreload(preload);
        tmeController.setMute(mute);
        tmeController.setListener(adListener);
    }

    @Override
    public void load() {
        // Only the first call loads: showAttempts goes from 0 to 1, and later calls return at
        // once, since retry here does not reset it.
        if (showAttempts < 1) {
            showAttempts++;
            state = AdState.loading;
            try {
                tmeController.load();
            } catch (Exception e) {
                state = AdState.invalid;
            }
        }
    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        super.show(placement, callback);
        tmeController.show();
    }


    @Override
    public void onDestroy() {
        // The controller is destroyed before its listener is cleared, and then both references are
        // dropped.
        super.onDestroy();
        tmeController.destroy();
        tmeController.setListener(null);
        adListener = null;
        tmeController = null;
    }

    @Override
    public void retry(int errorCode) {

    }
}
