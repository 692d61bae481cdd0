/*
 * Holds the drawables, color state lists and colors that style a keyboard, grouped into nested
 * holder classes for the top bar, key preview, key backgrounds, key labels, shift and action
 * symbols and the more-keys popup. Callers fill the public fields, and only the color palette is
 * preset; the other group fields stay null until assigned. The voice hint drawable is built lazily
 * from the normal key label color, so keyLabel must be set before that drawable is first
 * requested.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class KeyboardThemeResources {

    /**
     * Default palette, where each value is an ARGB int with full alpha.
     */
    public static class ColorPalette {
        public int accent = 0xFFF69322;
        public int primary = 0xFF222A38;
        public int card = 0xFFFFFFFF;
        public int textAccent = 0xFFFFFFFF;
        public int textBackground = 0xFF222222;
        public int textPrimary = 0xFFFFFFFF;
        public int textCard = 0xFF222222;
        public int menuBackground = 0xFFEEEEEE;
    }

    public ColorPalette colorPalette = new ColorPalette();

    public static class TopbarTheme {
        public Drawable background;
        public int topbarFunctionsColor;
        public int topbarTextColor;
    }
    public TopbarTheme topbar;

    public static class KeyPreviewTheme {
        public Drawable background;
        public int labelColor;
    }
    public KeyPreviewTheme keyPreview;

    public static class KeyBackgroundTheme {
        public Drawable normal;
        public Drawable space;
        public Drawable noPreview;
        public Drawable bigNormal;
        public Drawable bigSpace;
        public Drawable bigNoPreview;
    }
    public KeyBackgroundTheme keyBackground;

    public static class KeyLabelTheme {
        public ColorStateList normal;
        public ColorStateList space;
        public ColorStateList noPreview;
        public ColorStateList bigNormal;
        public ColorStateList bigNoPreview;
    }
    public KeyLabelTheme keyLabel;

    public static class ShiftSymbolTheme {
        public Drawable def;
        public Drawable pressed;
        public Drawable locked;
    }
    public ShiftSymbolTheme shiftSymbol;

    public static class ActionSymbolTheme {
        public Drawable search;
        public Drawable enter;
        public Drawable go;
        public Drawable send;
        public Drawable next;
        public Drawable done;
    }
    public ActionSymbolTheme actionSymbol;

    public Drawable spaceSymbol;
    public Drawable deleteSymbol;
    public Drawable keyboardBackground;
    public Drawable emojiViewTextDrawable;

    private Drawable mVoiceHintDrawable;
    /**
     * Loads the voice hint icon on the first call and returns the same cached instance afterwards,
     * so later changes to keyLabel do not recolor it.
     */
    public Drawable getVoiceHintDrawable(Context context) {
        if(mVoiceHintDrawable == null) {
            // mutate() gives this drawable its own state, so the color filter set below does not
            // tint other users of the same resource.
            mVoiceHintDrawable = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice).mutate();
            mVoiceHintDrawable.setColorFilter(keyLabel.normal.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }
        return mVoiceHintDrawable;
    }

    public static class MoreKeysTheme  {
        public Drawable background;
        public Drawable keyBackground;
        public ColorStateList keyLabelColor;
    }
    public MoreKeysTheme moreKeys;

    public int swipeTrailColor;
}
