// Stand-in for the maker's LatinIME fork PointerTracker: the last touch coordinates of a pointer.
package com.android.inputmethod.keyboard;

public class PointerTracker {
    private int mLastX, mLastY;

    public void setLastCoordinates(final int x, final int y) {
        mLastX = x;
        mLastY = y;
    }

    /** Copies the last coordinates into outCoords. */
    public void getLastCoordinates(final int[] outCoords) {
        outCoords[0] = mLastX;
        outCoords[1] = mLastY;
    }

    /** Forgets the pointer (more-keys panels dismissed). */
    public void dismissAllMoreKeysPanels() {
        // Only clears the coordinates; no panel is dismissed here.
        mLastX = mLastY = 0;
    }
}
