/*
 * Loads an Audience Network 50dp-high banner and places it in the container given to the
 * constructor. Each load call creates a fresh AdView. When the SDK reports success, the listener
 * calls show, which swaps the view into the container, and then reports the adapter as loaded.
 * Errors mark the banner failed and notify the listener with a generic AdvertisingError, and
 * clicks are reported to the AdvertisingManager singleton.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.BannerAdapter;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;

public class FacebookBannerAd extends BannerAdapter {

    private AdView adView;
    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            state = BannerState.failed;
            // The SDK's error detail is only logged; the listener receives an AdvertisingError
            // built without any data from it.
            listener.onFailed(placement, new AdvertisingError());
            Log.d("facebook", error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // show runs before onLoaded, so the view is already in the container by the time
            // listeners hear of the load.
            show();
            listener.onLoaded(FacebookBannerAd.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingManager.getInstance().onBannerClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public FacebookBannerAd(ViewGroup container, Activity activity, String unitId, int placement, BannerConfig config) {
        super("facebook", container, activity, unitId, placement, config);
    }

    @Override
    public void load() {
        state = BannerState.loading;
        adView = new AdView(activity, unitId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);
        adView.loadAd();
    }

    @Override
    public void show() {
        state = BannerState.loaded;
        // release runs before the container is cleared, and removeAllViews then leaves the new
        // AdView as the container's only child.
        release();
        container.removeAllViews();
        container.addView(adView);
    }
}
