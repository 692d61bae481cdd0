// Stand-in for Facebook Audience Network's MediaView: shows the native ad's body text.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only the body text, not the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
        TextView text = new TextView(getContext());
        text.setText(nativeAd.getAdBody());
        removeAllViews();
        addView(text);
    }
}
