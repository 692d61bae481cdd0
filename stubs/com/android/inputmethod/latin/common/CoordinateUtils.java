// Stand-in for the maker's LatinIME fork CoordinateUtils: x/y pairs held in an int[2].
package com.android.inputmethod.latin.common;

public final class CoordinateUtils {
    /** A new, zeroed coordinate pair. */
    public static int[] newInstance() {
        return new int[2];
    }
}
