// Stand-in for the maker's LatinIME fork KeyboardLayoutSet: lays out the
// English QWERTY keyboard for the given editor, size and switches.
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardCodesSet;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLayoutSet {
    private static final String[] LETTERS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final int ROWS = 4;
    /** A row is 100 units wide, a letter key 10; a split layout adds a 10 unit gap mid-row. */
    private static final int UNITS = 100, KEY = 10, SPACER = -1;
    private static final int NORMAL = Key.BACKGROUND_NORMAL;
    private static final int FUNCTIONAL = Key.BACKGROUND_FUNCTIONAL;
    private static final int[] SHIFT_OFF = {android.R.attr.state_checkable};
    private static final int[] SHIFT_LOCKED = {android.R.attr.state_checkable, android.R.attr.state_checked};

    private final Builder mParams;
    private List<Key> mKeys;
    private int mRow, mCursor;
    private boolean mGapDone;

    KeyboardLayoutSet(final Builder params) {
        mParams = params;
    }

    /** The keyboard of that element; elements other than the alphabet ones (0..4) give the alphabet. */
    public Keyboard getKeyboard(final int elementId) {
        final int id = elementId >= 0 && elementId <= 4 ? elementId : 0;
        final Settings settings = Settings.getInstance();
        final boolean hints = settings == null || settings.isSymbolsHintsEnabled();
        mKeys = new ArrayList<>();
        for (mRow = 0; mRow < ROWS; mRow++) {
            mCursor = 0;
            mGapDone = false;
            if (mRow == 1) {
                add(0, null, null, KEY / 2, SPACER, null);
            } else if (mRow == 2) {
                add(KeyboardCodesSet.getCode(id == 0 ? "shift_key" : "shift_key_shifted"), null, null, KEY * 3 / 2,
                        FUNCTIONAL, id == 3 || id == 4 ? SHIFT_LOCKED : SHIFT_OFF);
            } else if (mRow == 3) {
                add(KeyboardCodesSet.getCode("symbols_key"), "?123", null, KEY * 3 / 2, FUNCTIONAL, null);
                add(KeyboardCodesSet.getCode("emoji_action_key"), null, null, KEY, FUNCTIONAL, null);
                add(',', ",", null, KEY, NORMAL, null);
                add(KeyboardCodesSet.getCode("space_key"), null, null, mParams.mLanguageSwitch ? KEY * 3 : KEY * 4,
                        Key.BACKGROUND_SPACEBAR, null);
                if (mParams.mLanguageSwitch) {
                    add(KeyboardCodesSet.getCode("language_switch_key"), null, null, KEY, FUNCTIONAL, null);
                }
                add('.', ".", null, KEY, NORMAL, null);
                add(KeyboardCodesSet.getCode(actionKeyName()), null, null, KEY * 3 / 2, FUNCTIONAL, null);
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
                add(KeyboardCodesSet.getCode("delete_key"), null, null, KEY * 3 / 2, FUNCTIONAL, null);
            }
        }
        return new Keyboard(id, mKeys);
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
        mKeys.add(new Key(code, label, hint, x, y,
                mParams.mWidth * mCursor / total - x, mParams.mHeight * (mRow + 1) / ROWS - y,
                background == SPACER, Math.max(background, NORMAL), code == ',' && mParams.mVoice, state));
    }

    public static class Builder {
        private final EditorInfo mEditorInfo;
        private int mWidth, mHeight;
        private boolean mSplit, mLanguageSwitch, mVoice;

        /**
         * The context goes unused here; LatinIME's builder keeps it to read the layout resources.
         */
        public Builder(final Context context, final EditorInfo editorInfo) {
            mEditorInfo = editorInfo;
        }

        public Builder setKeyboardGeometry(final int width, final int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /** The subtype: the preview lays out English QWERTY whatever it names. */
        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            return this;
        }

        /** Split layout: a gap in the middle of each row. */
        public Builder setSplitLayoutEnabledByUser(final boolean enabled) {
            mSplit = enabled;
            return this;
        }

        /** Language switch key next to the space bar. */
        public Builder setLanguageSwitchKeyEnabled(final boolean enabled) {
            mLanguageSwitch = enabled;
            return this;
        }

        /** Voice input hint on the comma key. */
        public Builder setVoiceInputKeyEnabled(final boolean enabled) {
            mVoice = enabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }
    }
}
