// Stand-in for Facebook Audience Network's banner AdView: a loaded banner shows its placement id as text.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize size;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is fetched: only an empty or "null" placement fails, with code 1001, and
                // any other id fills at once.
                AdError error = AdError.forPlacement(placementId);
                if (error != null) {
                    if (listener != null) listener.onError(AdView.this, error);
                    return;
                }
                TextView text = new TextView(getContext());
                text.setBackgroundColor(Color.WHITE);
                text.setText(placementId);
                text.setHeight((int) (size.height * getResources().getDisplayMetrics().density));
                removeAllViews();
                addView(text);
                // The real banner also reports clicks and impressions, but this stub never calls
                // onAdClicked or onLoggingImpression.
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }
}
