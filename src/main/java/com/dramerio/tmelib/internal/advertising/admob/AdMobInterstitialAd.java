/*
 * Adapts a Google Mobile Ads interstitial to the BaseInterstitial lifecycle. SDK callbacks arrive
 * on an anonymous AdListener, which forwards them to the base class's loaded, closed, failed and
 * clicked handlers. The two static factories differ only in the network name passed to the base
 * class. The SDK ad object is built once in the constructor, and load starts at most one request
 * while showAttempts is below 1. show runs the base class logic before the SDK displays the ad,
 * and onDestroy detaches and drops the SDK objects.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import com.google.android.gms.ads.AdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.BaseInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialStateListener;

public class AdMobInterstitialAd extends BaseInterstitial {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Kept as a field so onDestroy can detach and clear it; the SDK's leave-application callback
     * is reported as a click, and an opened ad is only logged.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            AdMobInterstitialAd.this.onAdLoaded();
        }

        @Override
        public void onAdClosed() {
            AdMobInterstitialAd.this.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The SDK's integer code is kept but paired with a fixed message, since this callback
            // supplies no message of its own.
            AdMobInterstitialAd.this.onAdFailedToLoad(new AdError(errorCode, "some admob error"));
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            AdMobInterstitialAd.this.onAdClicked();
        }
    };

    public static AdMobInterstitialAd createCpm(String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        return new AdMobInterstitialAd("admob-cpm", type, stateListener, context, unitId, listener);
    }

    public static AdMobInterstitialAd create(String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        return new AdMobInterstitialAd("admob", type, stateListener, context, unitId, listener);
    }

    private AdMobInterstitialAd(String name, String type, InterstitialStateListener stateListener, TmeAppCompatActivity context, String unitId, TmeAdvertisingEventsListener listener) {
        super(name,unitId, stateListener, context, listener);
        // With a null context no SDK ad is created, so interstitialAd stays null and a later load
        // ends in the catch that marks the ad invalid.
        if (context != null) {
            this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
            this.interstitialAd.setAdUnitId(unitId);
            this.interstitialAd.setAdListener(adListener);
        }
    }

    @Override
    public void load() {
        // One-shot guard: the first call raises showAttempts from 0 to 1 and every later call does
        // nothing, and nothing in this class resets it.
        if (showAttempts < 1) {
            showAttempts++;
            log("load" + getName());
            try {
                // State is set to loading before the request, so a synchronous exception from
                // loadAd can overwrite it with invalid.
                state = AdState.loading;
                interstitialAd.loadAd(AdMobRequestFactory.createAdRequest());
            } catch (Exception e) {
                state = AdState.invalid;
            }
        }
    }

    @Override
    public void retry(int errorCode) {

    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        // The base class show runs first, before the SDK displays the ad.
        super.show(placement, callback);
        interstitialAd.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run for an instance built without a context, and it turns
        // a second call into a no-op.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            adListener = null;
            interstitialAd = null;
        }
    }

}
