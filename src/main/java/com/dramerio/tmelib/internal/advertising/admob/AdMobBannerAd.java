/*
 * Wraps a Google Mobile Ads banner behind the library's banner adapter. load() builds a new
 * standard-size AdView for the unit ID and starts a request. The shared listener then reports the
 * result through the inherited state, container and listener fields. The view goes into the
 * container only after loading succeeds, and it replaces whatever the container held.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.banners.BannerAdapter;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;

/**
 * Adpater class
 */
public class AdMobBannerAd extends BannerAdapter {

    private AdView adView;

    /**
     * The SDK calls these after loadAd. Each callback updates state before it notifies the
     * listener, so the listener already sees the new state.
     */
    private AdListener adListener = new AdListener() {


        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            state = BannerState.failed;
            listener.onFailed(placement, new AdvertisingError());
        }

        @Override
        public void onAdLoaded() {
            state = BannerState.loaded;
            // Clearing the container first leaves this banner as its only child, even when an
            // earlier load had already placed a view there.
            container.removeAllViews();
            container.addView(adView);
            listener.onLoaded(AdMobBannerAd.this);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    public AdMobBannerAd(ViewGroup container, Activity activity, String unitId, int placement, BannerConfig config) {
        super("admob", container, activity, unitId, placement, config);
    }

    @Override
    public void load() {
        state = BannerState.loading;
        // Each load makes a new view instead of reusing the previous one.
        adView = new AdView(activity);
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = AdMobRequestFactory.createAdRequest();
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
    }

    @Override
    public void show() {
        release();
    }

}
