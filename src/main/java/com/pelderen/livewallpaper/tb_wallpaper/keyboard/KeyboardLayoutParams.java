/*
 * Holds one immutable set of keyboard layout settings: the editor info, the subtype, a layout set
 * resource id and three key/layout flags. Instances are made only through the nested Builder,
 * whose setters each store one value and return the builder so calls can be chained before
 * build(). Any value never set stays at its Java default (null, 0 or false) in the result.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.RichInputMethodSubtype;

public class KeyboardLayoutParams {
    private final EditorInfo mEditorInfo;
    private final RichInputMethodSubtype mSubtype;
    private final int mKeyboardLayoutSetResId;
    private final boolean mVoiceInputKeyEnabled;
    private final boolean mLanguageSwitchKeyEnabled;
    private final boolean mSplitLayoutEnabledByUser;

    /**
     * Private, so the Builder is the only way to create an instance; the keyboardLocale argument
     * is stored as the subtype.
     */
    private KeyboardLayoutParams(final EditorInfo editorInfo, final RichInputMethodSubtype keyboardLocale,
            final int keyboardLayoutSetResId, boolean voiceInputKeyEnabled, boolean languageSwitchKeyEnabled,
            boolean splitLayoutEnabledByUser) {
        mEditorInfo = editorInfo;
        mSubtype = keyboardLocale;
        mKeyboardLayoutSetResId = keyboardLayoutSetResId;
        mVoiceInputKeyEnabled = voiceInputKeyEnabled;
        mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
        mSplitLayoutEnabledByUser = splitLayoutEnabledByUser;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    public RichInputMethodSubtype getSubtype() {
        return mSubtype;
    }

    public int getKeyboardLayoutSetResId() {
        return mKeyboardLayoutSetResId;
    }

    public boolean isVoiceInputKeyEnabled() {
        return mVoiceInputKeyEnabled;
    }

    public boolean isLanguageSwitchKeyEnabled() {
        return mLanguageSwitchKeyEnabled;
    }

    public boolean isSplitLayoutEnabledByUser() {
        return mSplitLayoutEnabledByUser;
    }

    /**
     * Mutable collector of the values that build() passes to the private constructor; nothing is
     * validated, so null or zero values pass through unchanged.
     */
    public static class Builder {
        private EditorInfo mEditorInfo;
        private RichInputMethodSubtype mSubtype;
        private int mKeyboardLayoutSetResId;
        private boolean mVoiceInputKeyEnabled;
        private boolean mLanguageSwitchKeyEnabled;
        private boolean mSplitLayoutEnabledByUser;

        /**
         * Takes a snapshot of the current builder fields, so the builder can be changed and built
         * again without affecting earlier results; the EditorInfo and subtype objects themselves
         * are shared by reference, not copied.
         */
        public KeyboardLayoutParams build() {
            return new KeyboardLayoutParams(mEditorInfo, mSubtype, mKeyboardLayoutSetResId,
                    mVoiceInputKeyEnabled, mLanguageSwitchKeyEnabled, mSplitLayoutEnabledByUser);
        }

        /**
         * Setters overwrite any earlier value, so the last call before build() wins.
         */
        public Builder setEditorInfo(final EditorInfo editorInfo) {
            mEditorInfo = editorInfo;
            return this;
        }

        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setKeyboardLayoutSetResId(int keyboardLayoutSetResId) {
            mKeyboardLayoutSetResId = keyboardLayoutSetResId;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(boolean enabled) {
            mVoiceInputKeyEnabled = enabled;
            return this;
        }

        public Builder setLanguageSwitchKeyEnabled(boolean enabled) {
            mLanguageSwitchKeyEnabled = enabled;
            return this;
        }

        public Builder setSplitLayoutEnabledByUser(boolean enabled) {
            mSplitLayoutEnabledByUser = enabled;
            return this;
        }
    }
}
