// Stand-in for Facebook Audience Network's NativeAd: its texts and icon are taken from its placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    /** MediaCacheFlag */
    public enum b_2 {
        e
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

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd(cacheFlag) */
    public void a(b_2 cacheFlag) {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.forPlacement(placementId);
                if (listener == null) return;
                if (error == null) {
                    listener.a(NativeAd.this);
                } else {
                    listener.a(NativeAd.this, error);
                }
            }
        });
    }

    /** Icon */
    public Image e() {
        return new Image(placementId + "/icon");
    }

    /** Title */
    public String g() {
        return placementId;
    }

    /** Subtitle */
    public String h() {
        return "Sponsored: " + placementId;
    }

    /** Body */
    public String i() {
        return "Ad " + placementId;
    }

    /** Call to action */
    public String j() {
        return "Open";
    }

    /** downloadAndDisplayImage: a plain colour made from the image's address. */
    public static void a(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(0xff000000 | image.url.hashCode()));
    }

    /** registerViewForInteraction: the views report clicks. */
    public void a(View root, List<View> clickables) {
        for (View view : clickables) {
            if (view == null) continue;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.b(NativeAd.this);
                }
            });
        }
    }
}
