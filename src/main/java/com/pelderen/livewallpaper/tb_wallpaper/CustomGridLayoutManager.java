/*
 * GridLayoutManager whose scrolling can be switched off and on at run time. While mScrollEnabled
 * is false, both scroll checks return false. Otherwise they defer to the normal grid behaviour, so
 * only the axis of the layout's orientation scrolls.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Scrolling starts enabled, and setScrollingEnabled takes effect at the next scroll check.
     */
    protected boolean mScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.mScrollEnabled = enabled;
    }

    public boolean isScrollEnabled()
    {
        return mScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }
}
