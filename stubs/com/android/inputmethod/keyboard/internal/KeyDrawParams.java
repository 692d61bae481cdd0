// Stand-in for the maker's LatinIME fork KeyDrawParams: typeface, text colour and text sizes for key labels.
package com.android.inputmethod.keyboard.internal;

import android.graphics.Color;
import android.graphics.Typeface;

public class KeyDrawParams {
    public Typeface mTypeface = Typeface.DEFAULT;
    /** Label colour. */
    public int mTextColor = Color.WHITE;
    /** Letter (single character) size and label size, in px. */
    public int mLetterSize, mLabelSize;

    /** Sizes follow the key height. */
    public void updateParams(final int keyHeight) {
        mLetterSize = keyHeight / 2;
        mLabelSize = keyHeight * 2 / 5;
    }
}
