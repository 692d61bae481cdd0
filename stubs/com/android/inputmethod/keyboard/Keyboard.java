// Stand-in for the maker's LatinIME fork Keyboard: the keys of one keyboard element.
package com.android.inputmethod.keyboard;

import java.util.Collections;
import java.util.List;

public class Keyboard {
    /** Which element of the layout set this keyboard is (0 alphabet, 1..4 shifted states). */
    public static class Id {
        public final int mElementId;

        Id(int elementId) {
            mElementId = elementId;
        }
    }

    public final Id mId;
    private final List<Key> mKeys;

    Keyboard(int elementId, List<Key> keys) {
        mId = new Id(elementId);
        mKeys = Collections.unmodifiableList(keys);
    }

    public List<Key> getSortedKeys() {
        return mKeys;
    }
}
