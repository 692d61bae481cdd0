// Stand-in for the maker's LatinIME fork Key (shrunk name a_2): one key of a laid-out keyboard.
package com.android.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.a.KeyDrawParams;

public class a_2 {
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

    public a_2(int code, String label, String hint, int x, int y, int width, int height, boolean spacer,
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

    /** Code: the character, or the negative code of a functional key kind (see a.w). */
    public int r() { return mCode; }
    public String c() { return mLabel; }
    public String d() { return mHint; }
    public int u() { return mX; }
    public int v() { return mY; }
    public int s() { return mWidth; }
    public int t() { return mHeight; }
    public boolean f() { return mSpacer; }
    /** Whether the key shows the voice input hint. */
    public boolean m() { return mVoiceHint; }

    /** Picks the background for this key's kind and puts it in the key's state. */
    public Drawable a(Drawable normal, Drawable functional, Drawable spacebar) {
        final Drawable background = mBackgroundType == BACKGROUND_FUNCTIONAL ? functional
                : mBackgroundType == BACKGROUND_SPACEBAR ? spacebar : normal;
        background.setState(mState);
        return background;
    }

    public Typeface a(KeyDrawParams params) {
        return params.a;
    }

    public int b(KeyDrawParams params) {
        return mLabel != null && mLabel.codePointCount(0, mLabel.length()) == 1 ? params.c : params.d;
    }

    public int c(KeyDrawParams params) {
        return params.b;
    }
}
