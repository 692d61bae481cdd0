// Stand-in for the maker's LatinIME fork RichInputMethodSubtype (shrunk name e): wraps the keyboard's subtype.
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

public class e {
    private final InputMethodSubtype mSubtype;

    public e(final InputMethodSubtype subtype) {
        mSubtype = subtype;
    }

    public InputMethodSubtype a() {
        return mSubtype;
    }
}
