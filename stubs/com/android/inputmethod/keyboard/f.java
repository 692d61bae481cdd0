// Stand-in for the maker's LatinIME fork KeyboardLayoutSet (shrunk name f, Builder a_2): lays out the
// English QWERTY keyboard for the given editor, size and switches.
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.a.w;
import com.android.inputmethod.latin.e;

import java.util.ArrayList;
import java.util.List;

public class f {
    private static final String[] LETTERS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final int ROWS = 4;
    /** A row is 100 units wide, a letter key 10; a split layout adds a 10 unit gap mid-row. */
    private static final int UNITS = 100, KEY = 10, SPACER = -1;
    private static final int NORMAL = com.android.inputmethod.keyboard.a_2.BACKGROUND_NORMAL;
    private static final int FUNCTIONAL = com.android.inputmethod.keyboard.a_2.BACKGROUND_FUNCTIONAL;
    private static final int[] SHIFT_OFF = {android.R.attr.state_checkable};
    private static final int[] SHIFT_LOCKED = {android.R.attr.state_checkable, android.R.attr.state_checked};

    private final a_2 mParams;
    private List<com.android.inputmethod.keyboard.a_2> mKeys;
    private int mRow, mCursor;
    private boolean mGapDone;

    f(final a_2 params) {
        mParams = params;
    }

    /** The keyboard of that element; elements other than the alphabet ones (0..4) give the alphabet. */
    public c_2 a(final int elementId) {
        final int id = elementId >= 0 && elementId <= 4 ? elementId : 0;
        final com.android.inputmethod.latin.a.a_2 settings = com.android.inputmethod.latin.a.a_2.getInstance();
        final boolean hints = settings == null || settings.isSymbolsHintsEnabled();
        mKeys = new ArrayList<>();
        for (mRow = 0; mRow < ROWS; mRow++) {
            mCursor = 0;
            mGapDone = false;
            if (mRow == 1) {
                add(0, null, null, KEY / 2, SPACER, null);
            } else if (mRow == 2) {
                add(w.a(id == 0 ? "shift_key" : "shift_key_shifted"), null, null, KEY * 3 / 2, FUNCTIONAL,
                        id == 3 || id == 4 ? SHIFT_LOCKED : SHIFT_OFF);
            } else if (mRow == 3) {
                add(w.a("symbols_key"), "?123", null, KEY * 3 / 2, FUNCTIONAL, null);
                add(w.a("emoji_action_key"), null, null, KEY, FUNCTIONAL, null);
                add(',', ",", null, KEY, NORMAL, null);
                add(w.a("space_key"), null, null, mParams.mLanguageSwitch ? KEY * 3 : KEY * 4,
                        com.android.inputmethod.keyboard.a_2.BACKGROUND_SPACEBAR, null);
                if (mParams.mLanguageSwitch) {
                    add(w.a("language_switch_key"), null, null, KEY, FUNCTIONAL, null);
                }
                add('.', ".", null, KEY, NORMAL, null);
                add(w.a(actionKeyName()), null, null, KEY * 3 / 2, FUNCTIONAL, null);
                continue;
            }
            final String letters = LETTERS[mRow];
            for (int k = 0; k < letters.length(); k++) {
                final char c = id == 0 ? letters.charAt(k) : Character.toUpperCase(letters.charAt(k));
                final String hint = hints && mRow == 0 ? String.valueOf((k + 1) % 10) : null;
                add(c, String.valueOf(c), hint, KEY, NORMAL, null);
            }
            if (mRow == 1) {
                add(0, null, null, KEY / 2, SPACER, null);
            } else if (mRow == 2) {
                add(w.a("delete_key"), null, null, KEY * 3 / 2, FUNCTIONAL, null);
            }
        }
        return new c_2(id, mKeys);
    }

    private String actionKeyName() {
        final EditorInfo editorInfo = mParams.mEditorInfo;
        if (editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return "enter_key";
        }
        switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO: return "go_key";
            case EditorInfo.IME_ACTION_SEARCH: return "search_key";
            case EditorInfo.IME_ACTION_SEND: return "send_key";
            case EditorInfo.IME_ACTION_NEXT: return "next_key";
            case EditorInfo.IME_ACTION_DONE: return "done_key";
            default: return "enter_key";
        }
    }

    /** Places a key of that many units after the row's last one (background SPACER: a spacer). */
    private void add(int code, String label, String hint, int units, int background, int[] state) {
        final int total = mParams.mSplit ? UNITS + KEY : UNITS;
        if (mParams.mSplit && !mGapDone && mCursor >= UNITS / 2) {
            mGapDone = true;
            add(0, null, null, KEY, SPACER, null);
        }
        final int x = mParams.mWidth * mCursor / total;
        final int y = mParams.mHeight * mRow / ROWS;
        mCursor += units;
        mKeys.add(new com.android.inputmethod.keyboard.a_2(code, label, hint, x, y,
                mParams.mWidth * mCursor / total - x, mParams.mHeight * (mRow + 1) / ROWS - y,
                background == SPACER, Math.max(background, NORMAL), code == ',' && mParams.mVoice, state));
    }

    public static class a_2 {
        private final EditorInfo mEditorInfo;
        private int mWidth, mHeight;
        private boolean mSplit, mLanguageSwitch, mVoice;

        public a_2(final Context context, final EditorInfo editorInfo) {
            mEditorInfo = editorInfo;
        }

        public a_2 a(final int width, final int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /** The subtype: the preview lays out English QWERTY whatever it names. */
        public a_2 a(final e subtype) {
            return this;
        }

        /** Split layout: a gap in the middle of each row. */
        public a_2 c(final boolean enabled) {
            mSplit = enabled;
            return this;
        }

        /** Language switch key next to the space bar. */
        public a_2 b(final boolean enabled) {
            mLanguageSwitch = enabled;
            return this;
        }

        /** Voice input hint on the comma key. */
        public a_2 a(final boolean enabled) {
            mVoice = enabled;
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
