package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

public class KeyboardTextSizes {
    /** A text size for characters. */
    private final float mCharTextSize;
    /** A text size for key labels. */
    private final float mLabelTextSize;
    /** A text size for key hint labels. */
    private final float mHintTextSize;
    /** A text size for key preview popup. */
    private final float mPreviewTextSize;

    public KeyboardTextSizes(final float charTextSize, final float labelTextSize,
                             final float hintTextSize, final float previewTextSize) {
        mCharTextSize = charTextSize;
        mLabelTextSize = labelTextSize;
        mHintTextSize = hintTextSize;
        mPreviewTextSize = previewTextSize;
    }

    public float getCharTextSize() {
        return mCharTextSize;
    }

    public float getLabelTextSize() {
        return mLabelTextSize;
    }

    public float getHintTextSize() {
        return mHintTextSize;
    }

    public float getPreviewTextSize() {
        return mPreviewTextSize;
    }

}
