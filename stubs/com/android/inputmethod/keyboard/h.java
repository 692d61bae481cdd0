// Stand-in for the maker's LatinIME fork MoreKeysPanel (shrunk name h): a panel shown in a parent layer.
package com.android.inputmethod.keyboard;

import android.view.ViewGroup;

public interface h {
    void a(ViewGroup parentView);
}
