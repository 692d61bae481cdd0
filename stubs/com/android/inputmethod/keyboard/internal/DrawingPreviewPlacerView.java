// Stand-in for the maker's LatinIME fork DrawingPreviewPlacerView: the window-wide layer
// that key previews and more-keys panels are placed on, told where the keyboard view sits.
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DrawingPreviewPlacerView extends FrameLayout {
    private final int[] mKeyboardViewOrigin = new int[2];
    private int mKeyboardViewWidth, mKeyboardViewHeight;

    public DrawingPreviewPlacerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Keyboard view geometry: its origin in the window, width and height. */
    public void setKeyboardViewGeometry(final int[] originCoords, final int width, final int height) {
        mKeyboardViewOrigin[0] = originCoords[0];
        mKeyboardViewOrigin[1] = originCoords[1];
        mKeyboardViewWidth = width;
        mKeyboardViewHeight = height;
    }
}
