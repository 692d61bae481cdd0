// Stand-in for the maker's LatinIME fork MoreKeysPanel: a panel shown in a parent layer.
package com.android.inputmethod.keyboard;

import android.view.ViewGroup;

public interface MoreKeysPanel {
    void showInParent(ViewGroup parentView);
}
