// Stand-in for Facebook Audience Network's NativeAd: its texts and icon are taken from its placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    /** The ad's icon. */
    public static class Image {
        final String url;

        Image(String url) {
            this.url = url;
        }
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The cache flag is ignored and nothing is downloaded, so every text and the icon are built
     * from the placement id.
     */
    public void loadAd(MediaCacheFlag cacheFlag) {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.forPlacement(placementId);
                if (listener == null) return;
                if (error == null) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, error);
                }
            }
        });
    }

    public Image getAdIcon() {
        return new Image(placementId + "/icon");
    }

    public String getAdTitle() {
        return placementId;
    }

    public String getAdSubtitle() {
        return "Sponsored: " + placementId;
    }

    public String getAdBody() {
        return "Ad " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** Shows a plain colour made from the image's address. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        // The real call downloads the image, but this stub paints a solid colour made from the
        // address's hash.
        view.setImageDrawable(new ColorDrawable(0xff000000 | image.url.hashCode()));
    }

    /** The views report clicks. */
    public void registerViewForInteraction(View root, List<View> clickables) {
        // Only sets click listeners, replacing any already on those views, and never reports an
        // impression, which the real SDK does once the registered view is shown.
        for (View view : clickables) {
            if (view == null) continue;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }
}
