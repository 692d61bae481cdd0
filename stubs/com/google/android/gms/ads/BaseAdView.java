// Stand-in for Google Mobile Ads' BaseAdView: a loaded ad view shows its unit id as text.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private String unitId;
    private AdSize size = AdSize.BANNER;
    private AdListener listener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The real view throws IllegalStateException if the size or unit id is unset before loadAd.
     * Here the size defaults to BANNER, a missing id only reports no fill, and the request is
     * ignored.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AdRequest.fills(unitId)) {
                    if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                TextView text = new TextView(getContext());
                text.setBackgroundColor(Color.WHITE);
                text.setText(unitId);
                text.setHeight((int) (size.height * getResources().getDisplayMetrics().density));
                removeAllViews();
                addView(text);
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
