// Stand-in for the maker's LatinIME fork PointerTracker (shrunk name i): the last touch coordinates of a pointer.
package com.android.inputmethod.keyboard;

public class i {
    private int mLastX, mLastY;

    public void a(final int x, final int y) {
        mLastX = x;
        mLastY = y;
    }

    /** Copies the last coordinates into outCoords. */
    public void a(final int[] outCoords) {
        outCoords[0] = mLastX;
        outCoords[1] = mLastY;
    }

    /** Forgets the pointer (more-keys panels dismissed). */
    public void d() {
        mLastX = mLastY = 0;
    }
}
