// Stand-in for the maker's LatinIME fork StringUtils: the code point count of a label (0 for none).
package com.android.inputmethod.latin.common;

public final class StringUtils {
    public static int codePointCount(final String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }
}
