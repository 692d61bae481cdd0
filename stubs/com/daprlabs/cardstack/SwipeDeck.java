// Stand-in for com.daprlabs' SwipeDeck (a stack of cards taken from an Adapter): shows the adapter's views,
// the first item on top.
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {

    private Adapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCards();
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        showCards();
    }

    private void showCards() {
        removeAllViews();
        // added last to first, so the first card lies on top
        for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
            addView(mAdapter.getView(i, null, this));
        }
    }
}
