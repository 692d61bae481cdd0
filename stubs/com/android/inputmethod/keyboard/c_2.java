// Stand-in for the maker's LatinIME fork Keyboard (shrunk name c_2): the keys of one keyboard element.
package com.android.inputmethod.keyboard;

import java.util.Collections;
import java.util.List;

public class c_2 {
    /** Which element of the layout set this keyboard is (e_3: 0 alphabet, 1..4 shifted states). */
    public static class Id {
        public final int e_3;

        Id(int elementId) {
            e_3 = elementId;
        }
    }

    public final Id a;
    private final List<a_2> mKeys;

    c_2(int elementId, List<a_2> keys) {
        a = new Id(elementId);
        mKeys = Collections.unmodifiableList(keys);
    }

    public List<a_2> a() {
        return mKeys;
    }
}
