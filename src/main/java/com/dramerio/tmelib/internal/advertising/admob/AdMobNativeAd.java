/*
 * Wraps a Google Mobile Ads native express view behind the library's native adapter. Unlike the
 * banner, load() adds the 300x150 view to the container before it requests an ad. The failure
 * callback removes that view again, and success only updates state and notifies the listener.
 * State moves from loading to loaded or failed through the inherited fields.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdapter;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig;

public class AdMobNativeAd extends NativeAdapter {


    private NativeExpressAdView expressAdView;


    private AdListener adListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            state = NativeState.failed;
            listener.onFailed(placement, new AdvertisingError());
            // load() added the view before requesting, so a failed request takes it back out after
            // the listener has been told.
            container.removeView(expressAdView);
        }

        @Override
        public void onAdLoaded() {
            state = NativeState.loaded;
            listener.onLoaded(AdMobNativeAd.this);
        }

    };

    public AdMobNativeAd(ViewGroup container, Activity activity, String unitId, int placement, NativeConfig config) {
        super("admob", 0, container, activity, unitId, placement, config);
    }

    @Override
    public void load() {
        state = NativeState.loading;
        expressAdView = new NativeExpressAdView(activity);
        expressAdView.setAdSize(new AdSize(300, 150));
        expressAdView.setAdUnitId(unitId);
        expressAdView.setAdListener(adListener);
        // The view is added before loadAd, so it is already in the container when a result
        // arrives.
        container.addView(expressAdView);
        expressAdView.loadAd(AdMobRequestFactory.createAdRequest());
        expressAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        release();
    }

}
