/*
 * Chooses how each LatinIME key is drawn: its background, text size, text and hint colors, and
 * icon, all taken from a theme. Key decides for itself which of three backgrounds applies. This
 * class reuses that choice by passing three solid marker drawables and checking which one comes
 * back. That check supplies the drawable state for color lookup and tells whether a key has a
 * preview. Icons are found by comparing the key code with named codes from KeyboardCodesSet.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyboardCodesSet;
import com.android.inputmethod.latin.common.StringUtils;

public class LatinIMEKeyUtils {

    // Marker drawables used to find out which background a key would pick
    private static final ColorDrawable
            RED = new ColorDrawable(0xFFFF0000),
            GREEN = new ColorDrawable(0xFF00FF00),
            BLUE = new ColorDrawable(0xFF0000FF);

    public static Drawable selectBackground(final Key key,
                                        KeyboardThemeResources themeResources, boolean largeSize) {
        // The three arguments are the normal, no-preview and space variants in the order
        // selectBackgroundDrawable expects; largeSize switches all three to the big set.
        return key.selectBackgroundDrawable(
                largeSize ? themeResources.keyBackground.bigNormal : themeResources.keyBackground.normal,
                largeSize ? themeResources.keyBackground.bigNoPreview : themeResources.keyBackground.noPreview,
                largeSize ? themeResources.keyBackground.bigSpace : themeResources.keyBackground.space
        );
    }

    public static float selectTextSize(final Key key, KeyboardTextSizes textSizes) {
        // A label of one code point, such as "q", uses the char size, and a longer label such as
        // "?123" uses the label size.
        return StringUtils.codePointCount(key.getLabel()) == 1
                ? textSizes.getCharTextSize()
                : textSizes.getLabelTextSize();
    }

    public static int selectTextColor(final Key key,
                                       KeyboardThemeResources themeResources, boolean largeSize) {
        final ColorStateList colors;
        // Space is tested first because hasPreview also reports true for space keys, which would
        // otherwise fall into the normal colors.
        if (isSpaceKey(key)) {
            colors = themeResources.keyLabel.space;
        } else if (hasPreview(key)) {
            colors = largeSize ? themeResources.keyLabel.bigNormal : themeResources.keyLabel.normal;
        } else {
            colors = largeSize ? themeResources.keyLabel.bigNoPreview : themeResources.keyLabel.noPreview;
        }

        // The color comes from the state of the marker background the key picks, falling back to
        // the list's default when no state entry matches.
        return colors.getColorForState(getState(key), colors.getDefaultColor());
    }

    public static Drawable selectIcon(
            final Context context,
            final Keyboard keyboardState,
            final Key key,
            KeyboardThemeResources themeResources) {
        final int code = key.getCode();

        if(code == KeyboardCodesSet.getCode("shift_key")) {
            return themeResources.shiftSymbol.def;
        } else if(code == KeyboardCodesSet.getCode("shift_key_shifted")) {
            return !(
                    keyboardState.mId.mElementId == 4 || keyboardState.mId.mElementId == 3
                    ) ? themeResources.shiftSymbol.pressed : themeResources.shiftSymbol.locked;
        } else if(key.getCode() == KeyboardCodesSet.getCode("delete_key")) {
            return themeResources.deleteSymbol;
        } else if (isSpaceKey(key)) {
            return themeResources.spaceSymbol;
        } else if (key.getCode() == KeyboardCodesSet.getCode("done_key")) {
            return themeResources.actionSymbol.done;
        } else if (key.getCode() == KeyboardCodesSet.getCode("search_key")) {
            return themeResources.actionSymbol.search;
        } else if (key.getCode() == KeyboardCodesSet.getCode("go_key")) {
            return themeResources.actionSymbol.go;
        } else if (key.getCode() == KeyboardCodesSet.getCode("send_key")) {
            return themeResources.actionSymbol.send;
        } else if (key.getCode() == KeyboardCodesSet.getCode("next_key")) {
            return themeResources.actionSymbol.next;
        } else if (key.getCode() == KeyboardCodesSet.getCode("enter_key")) {
            return themeResources.actionSymbol.enter;
        } else if(key.getCode() == KeyboardCodesSet.getCode("emoji_action_key")) {
            return themeResources.emojiViewTextDrawable;
        } else {
            // Keys whose code matches none of the named codes get no icon, so callers must handle
            // null.
            return null;
        }
    }

    public static int selectHintColor(final Key key,
                                      KeyboardThemeResources themeResources, boolean largeSize) {
        // Hints reuse the label color rules unchanged.
        return selectTextColor(key, themeResources, largeSize);
    }

    public static int[] getState(final Key key) {
        // The state is read from whichever marker selectBackgroundDrawable returns, so it reflects
        // the state that method sets on that drawable.
        final Drawable bg = key.selectBackgroundDrawable(RED, GREEN, BLUE);
        return bg.getState();
    }

    public static boolean isSpaceKey(final Key key) {
        return key.getCode() == KeyboardCodesSet.getCode("space_key")
                || key.getCode() == KeyboardCodesSet.getCode("space_key_for_number_layout");
    }

    private static boolean hasPreview(final Key key) {
        // An identity check that is false only when the key picks the second slot, the no-preview
        // one (GREEN). A space key picks BLUE and so counts as having a preview.
        return (key.selectBackgroundDrawable(RED, GREEN, BLUE) != GREEN);
    }

}
