// Stand-in for the maker's LatinIME fork CoordinateUtils (shrunk name c_2): x/y pairs held in an int[2].
package com.android.inputmethod.latin.common;

public final class c_2 {
    /** A new, zeroed coordinate pair. */
    public static int[] a() {
        return new int[2];
    }
}
