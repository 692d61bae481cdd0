// Stand-in for the maker's LatinIME fork KeyDrawParams: typeface, text colour and text sizes for key labels.
package com.android.inputmethod.keyboard.a;

import android.graphics.Color;
import android.graphics.Typeface;

public class KeyDrawParams {
    public Typeface a = Typeface.DEFAULT;
    /** Label colour. */
    public int b = Color.WHITE;
    /** Letter (single character) size and label size, in px. */
    public int c, d;

    /** Sizes follow the key height. */
    public void a(final int keyHeight) {
        c = keyHeight / 2;
        d = keyHeight * 2 / 5;
    }
}
