// Stand-in for the maker's LatinIME fork RichInputMethodSubtype: wraps the keyboard's subtype.
package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

public class RichInputMethodSubtype {
    private final InputMethodSubtype mSubtype;

    public RichInputMethodSubtype(final InputMethodSubtype subtype) {
        mSubtype = subtype;
    }

    public InputMethodSubtype getRawSubtype() {
        return mSubtype;
    }
}
