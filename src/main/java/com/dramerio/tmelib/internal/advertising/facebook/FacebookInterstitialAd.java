/*
 * Wraps an Audience Network InterstitialAd for the BaseInterstitial lifecycle, relaying its
 * clicked, loaded, error and dismissed callbacks to the base class handlers and only logging
 * display. The two factories differ only in the network name given to the base class. The SDK ad
 * is created in the constructor, and load issues at most one request while showAttempts is below
 * 1. retry can clear that guard for a single error code, show calls the base class before the SDK,
 * and onDestroy releases the SDK ad.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.BaseInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialStateListener;

public class FacebookInterstitialAd extends BaseInterstitial {

    private InterstitialAd interstitialAd;

    /**
     * Held as a field so onDestroy can detach it; impressions are ignored, and display is only
     * logged.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onAdClicked(Ad ad) {
            FacebookInterstitialAd.this.onAdClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookInterstitialAd.this.onAdLoaded();
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError error) {
            // Both the code and the message come from the SDK's error object.
            onAdFailedToLoad(new AdError(error.getErrorCode(), error.getErrorMessage()));
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onAdClosed();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("onAdOpened");
        }
    };

    public static FacebookInterstitialAd create(String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        return new FacebookInterstitialAd("facebook", type, stateListener, context, unitId, listener);
    }

    public static FacebookInterstitialAd createCpm(String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        return new FacebookInterstitialAd("facebook-cpm", type, stateListener, context, unitId, listener);
    }

    private FacebookInterstitialAd(String name, String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        super(name, unitId, stateListener, context, listener);
        // Test devices are registered on every construction, before the SDK ad is created.
        FacebookTestSettings.enableTestDevices();
        this.interstitialAd = new InterstitialAd(context, unitId);
        interstitialAd.setAdListener(adListener);
    }

    @Override
    public void load() {
        // showAttempts rises from 0 to 1 on the first call and blocks later calls until retry
        // resets it.
        if (showAttempts < 1) {
            showAttempts++;
            log("loadFacebook");
            state = AdState.loading;
            try {
                interstitialAd.loadAd();
            } catch (Exception e) {
                // A synchronous failure marks the ad invalid and logs the exception message
                // instead of propagating it.
                state = AdState.invalid;
                log(e.getMessage());
            }
        }
    }

    @Override
    public void retry(int errorCode) {
        // Only error code 2001 leads to a reload: the guard is set back to 0 so load runs again
        // and raises it to 1, and every other code is ignored.
        switch (errorCode) {
            case 2001:
                showAttempts = 0;
                load();
                break;
        }
    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        super.show(placement, callback);
        interstitialAd.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK ad is destroyed first, then its listener is cleared and both references are
        // dropped.
        interstitialAd.destroy();
        interstitialAd.setAdListener(null);
        adListener = null;
        interstitialAd = null;
    }

}
