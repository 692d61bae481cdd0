// Stand-in for the maker's LatinIME fork GestureTrailsDrawingPreview: holds the gesture trail's draw params.
package com.android.inputmethod.keyboard.internal;

public class GestureTrailsDrawingPreview {
    public static class Params {
        /** Trail colour. */
        public int mTrailColor;
    }

    private final Params mParams = new Params();

    public Params getParams() {
        return mParams;
    }
}
