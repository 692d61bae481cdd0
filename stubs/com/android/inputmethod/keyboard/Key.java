// Stand-in for the maker's LatinIME fork Key: one key of a laid-out keyboard.
package com.android.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.latin.common.StringUtils;

public class Key {
    public static final int BACKGROUND_NORMAL = 0;
    public static final int BACKGROUND_FUNCTIONAL = 1;
    public static final int BACKGROUND_SPACEBAR = 2;

    private final int mCode;
    private final String mLabel;
    private final String mHint;
    private final int mX, mY, mWidth, mHeight;
    private final boolean mSpacer;
    private final int mBackgroundType;
    private final boolean mVoiceHint;
    private final int[] mState;

    public Key(int code, String label, String hint, int x, int y, int width, int height, boolean spacer,
            int backgroundType, boolean voiceHint, int[] state) {
        mCode = code;
        mLabel = label;
        mHint = hint;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mSpacer = spacer;
        mBackgroundType = backgroundType;
        mVoiceHint = voiceHint;
        mState = state != null ? state : new int[0];
    }

    /** Code: the character, or the negative code of a functional key kind (see internal.KeyboardCodesSet). */
    public int getCode() { return mCode; }
    public String getLabel() { return mLabel; }
    public String getHintLabel() { return mHint; }
    public int getX() { return mX; }
    public int getY() { return mY; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public boolean isSpacer() { return mSpacer; }
    /** Whether the key shows the voice input hint. */
    public boolean hasVoiceHint() { return mVoiceHint; }

    /** Picks the background for this key's kind and puts it in the key's state. */
    public Drawable selectBackgroundDrawable(Drawable normal, Drawable functional, Drawable spacebar) {
        final Drawable background = mBackgroundType == BACKGROUND_FUNCTIONAL ? functional
                : mBackgroundType == BACKGROUND_SPACEBAR ? spacebar : normal;
        background.setState(mState);
        return background;
    }

    public Typeface selectTypeface(KeyDrawParams params) {
        return params.mTypeface;
    }

    /**
     * Only the label's code point count picks the size here; LatinIME also follows the key's label
     * flags.
     */
    public int selectTextSize(KeyDrawParams params) {
        return StringUtils.codePointCount(mLabel) == 1 ? params.mLetterSize : params.mLabelSize;
    }

    public int selectTextColor(KeyDrawParams params) {
        return params.mTextColor;
    }
}
