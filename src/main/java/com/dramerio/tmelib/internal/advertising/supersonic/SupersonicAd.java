/*
 * Connects Supersonic's interstitial SDK to BaseInterstitial. The SDK's ready, failed, close and
 * click callbacks turn into the base's onAdLoaded, onAdFailedToLoad, onAdClosed and onAdClicked.
 * load, show, onResume and onPause are passed on to the shared Supersonic instance.
 */
package com.dramerio.tmelib.internal.advertising.supersonic;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.BaseInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialStateListener;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicError;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Interstitial of the Supersonic network: the placement id is the app key, the advertising id the user.
 */
public class SupersonicAd extends BaseInterstitial {

    /**
     * The instance comes from SupersonicFactory.getInstance(). The constructor sets this class's
     * listener on it.
     */
    private final Supersonic supersonic;
    private final String appKey;
    private final String deviceId;

    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialReady() {
            onAdLoaded();
        }

        @Override
        public void onInterstitialLoadFailed(SupersonicError error) {
            // The SDK error's code and message are copied into the library's own AdError.
            onAdFailedToLoad(new AdError(error.getErrorCode(), error.getErrorMessage()));
        }

        @Override
        public void onInterstitialOpen() {
            // Opening the ad only writes a log line; the base is not told.
            log("onAdOpened");
        }

        @Override
        public void onInterstitialClose() {
            onAdClosed();
        }

        @Override
        public void onInterstitialClick() {
            onAdClicked();
        }
    };

    public SupersonicAd(String type, InterstitialStateListener stateListener, TmeAppCompatActivity activity, String appKey, String deviceId, TmeAdvertisingEventsListener listener) {
        // The base gets the network name "supersonic" and the app key as the ad's id.
        super("supersonic", appKey, stateListener, activity, listener);
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.supersonic = SupersonicFactory.getInstance();
        supersonic.setInterstitialListener(interstitialListener);
    }

    @Override
    public void load() {
        // The SDK init runs only while showAttempts is below 1. The increment then makes later
        // load calls do nothing, unless showAttempts is lowered somewhere else.
        if (showAttempts < 1) {
            showAttempts++;
            state = AdState.loading;
            supersonic.initInterstitial(activity, appKey, deviceId);
        }
    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        // The base's show runs before the SDK is asked to display the ad.
        super.show(placement, callback);
        supersonic.showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told about the activity's lifecycle after the base has handled it.
        supersonic.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        supersonic.onPause(activity);
    }
}
