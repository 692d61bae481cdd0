// Stand-in for the maker's LatinIME fork KeyboardCodesSet: each functional key kind
// has a name and a negative code; letter keys keep their character as code.
package com.android.inputmethod.keyboard.internal;

import java.util.Arrays;

public final class KeyboardCodesSet {
    private static final String[] NAMES = {
            "shift_key", "shift_key_shifted", "delete_key", "space_key", "space_key_for_number_layout",
            "enter_key", "go_key", "search_key", "send_key", "next_key", "done_key",
            "emoji_action_key", "language_switch_key", "symbols_key"
    };

    /** The code of the key kind of that name, 0 for an unknown name. */
    public static int getCode(final String name) {
        // LatinIME throws for an unknown name instead.
        return -(Arrays.asList(NAMES).indexOf(name) + 1);
    }
}
