/*
 * Loads an Audience Network native ad and, once shown, inflates a caller-supplied layout into the
 * container and fills the views it declares with the ad's assets. Each load call creates a new
 * NativeAd with full media caching. A successful load only notifies the listener; show, called
 * separately, marks the state loaded, calls release and binds the views. Errors mark the ad failed
 * and send the listener a generic AdvertisingError, and clicks go to the AdvertisingManager
 * singleton.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdapter;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig;

import java.util.Arrays;

public class FacebookNativeAd extends NativeAdapter {

    private NativeAd nativeAd;

    private AdListener adListener = new AdListener() {

        @Override
        public void onError(Ad ad, AdError error) {
            state = NativeState.failed;
            // The SDK's error message is only logged; the listener gets an AdvertisingError built
            // without it.
            listener.onFailed(placement, new AdvertisingError());
            Log.d("facebook", error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Unlike the banner adapter, a load does not show the ad; binding waits until show is
            // called.
            listener.onLoaded(FacebookNativeAd.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingManager.getInstance().onNativeClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public FacebookNativeAd(int layoutId, ViewGroup container, Activity activity, String unitId, int placement, NativeConfig config) {
        super("facebook", layoutId, container, activity, unitId, placement, config);
    }

    @Override
    public void load() {
        state = NativeState.loading;
        nativeAd = new NativeAd(activity, unitId);
        nativeAd.setAdListener(adListener);
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media during the load.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void show() {
        state = NativeState.loaded;
        release();
        bindNativeViews();
    }

    /**
     * Setups the native view.
     */
    private void bindNativeViews() {

        // With attachToRoot true, the inflater adds the layout to the container and returns the
        // container itself, so the next lookup searches the container's whole tree.
        View inflatedView = LayoutInflater.from(activity).inflate(layoutId, container, true);
        // Precondition: the layout must contain a ViewGroup with this id, because every lookup
        // below runs on it without a null check.
        ViewGroup root = inflatedView.findViewById(R.id.tme_fb_native_root);

        // icon
        ImageView nativeAdIcon = root.findViewById(R.id.tme_fb_native_icon);
        // The icon, title, subtitle, body and call-to-action views are optional; each is filled
        // only if the layout declares it.
        if (nativeAdIcon != null) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        }

        // title
        TextView nativeAdTitle = root.findViewById(R.id.tme_fb_native_title);
        if (nativeAdTitle != null) {
            nativeAdTitle.setText(nativeAd.getAdTitle());
        }


        // sub title
        TextView nativeAdSubTitle = root.findViewById(R.id.tme_fb_native_subtitle);
        if (nativeAdSubTitle != null) {
            nativeAdSubTitle.setText(nativeAd.getAdSubtitle());
        }


        // content
        TextView nativeAdBody = root.findViewById(R.id.tme_fb_native_content);
        if (nativeAdBody != null) {
            nativeAdBody.setText(nativeAd.getAdBody());
        }


        // call to action
        Button nativeAdCallToAction = root.findViewById(R.id.tme_fb_native_call_to_action);
        if (nativeAdCallToAction != null) {
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        }


        // Precondition: unlike the optional views, the media view is used without a null check, so
        // the layout must include it.
        MediaView nativeAdMedia = root.findViewById(R.id.tme_fb_native_media);
        nativeAdMedia.setNativeAd(nativeAd);


        // ad choices
        ViewGroup adChoicesContainer = root.findViewById(R.id.tme_fb_native_ad_choices_container);
        // The AdChoices view is created and added only when the layout provides a container for
        // it.
        if (adChoicesContainer != null) {
            AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }


        // The media view and call-to-action button are the views registered for interaction, with
        // root as the registered ad view.
        nativeAd.registerViewForInteraction(root, Arrays.<View>asList(nativeAdMedia, nativeAdCallToAction));
    }
}
