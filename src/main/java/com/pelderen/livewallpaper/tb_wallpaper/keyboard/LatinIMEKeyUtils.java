package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.a.w;
import com.android.inputmethod.keyboard.a_2;
import com.android.inputmethod.keyboard.c_2;
import com.android.inputmethod.latin.common.StringUtils;

public class LatinIMEKeyUtils {

    // Marker drawables used to find out which background a key would pick
    private static final ColorDrawable
            RED = new ColorDrawable(0xFFFF0000),
            GREEN = new ColorDrawable(0xFF00FF00),
            BLUE = new ColorDrawable(0xFF0000FF);

    public static Drawable selectBackground(final a_2 key,
                                        KeyboardThemeResources themeResources, boolean largeSize) {
        return key.a(
                largeSize ? themeResources.keyBackground.bigNormal : themeResources.keyBackground.normal,
                largeSize ? themeResources.keyBackground.bigNoPreview : themeResources.keyBackground.noPreview,
                largeSize ? themeResources.keyBackground.bigSpace : themeResources.keyBackground.space
        );
    }

    public static float selectTextSize(final a_2 key, KeyboardTextSizes textSizes) {
        return StringUtils.b(key.c()) == 1
                ? textSizes.getCharTextSize()
                : textSizes.getLabelTextSize();
    }

    public static int selectTextColor(final a_2 key,
                                       KeyboardThemeResources themeResources, boolean largeSize) {
        final ColorStateList colors;
        if (isSpaceKey(key)) {
            colors = themeResources.keyLabel.space;
        } else if (hasPreview(key)) {
            colors = largeSize ? themeResources.keyLabel.bigNormal : themeResources.keyLabel.normal;
        } else {
            colors = largeSize ? themeResources.keyLabel.bigNoPreview : themeResources.keyLabel.noPreview;
        }

        return colors.getColorForState(getState(key), colors.getDefaultColor());
    }

    public static Drawable selectIcon(
            final Context context,
            final c_2 keyboardState,
            final a_2 key,
            KeyboardThemeResources themeResources) {
        final int code = key.r();

        if(code == w.a("shift_key")) {
            return themeResources.shiftSymbol.def;
        } else if(code == w.a("shift_key_shifted")) {
            return !(
                    keyboardState.a.e_3 == 4 || keyboardState.a.e_3 == 3
                    ) ? themeResources.shiftSymbol.pressed : themeResources.shiftSymbol.locked;
        } else if(key.r() == w.a("delete_key")) {
            return themeResources.deleteSymbol;
        } else if (isSpaceKey(key)) {
            return themeResources.spaceSymbol;
        } else if (key.r() == w.a("done_key")) {
            return themeResources.actionSymbol.done;
        } else if (key.r() == w.a("search_key")) {
            return themeResources.actionSymbol.search;
        } else if (key.r() == w.a("go_key")) {
            return themeResources.actionSymbol.go;
        } else if (key.r() == w.a("send_key")) {
            return themeResources.actionSymbol.send;
        } else if (key.r() == w.a("next_key")) {
            return themeResources.actionSymbol.next;
        } else if (key.r() == w.a("enter_key")) {
            return themeResources.actionSymbol.enter;
        } else if(key.r() == w.a("emoji_action_key")) {
            return themeResources.emojiViewTextDrawable;
        } else {
            return null;
        }
    }

    public static int selectHintColor(final a_2 key,
                                      KeyboardThemeResources themeResources, boolean largeSize) {
        return selectTextColor(key, themeResources, largeSize);
    }

    public static int[] getState(final a_2 key) {
        final Drawable bg = key.a(RED, GREEN, BLUE);
        return bg.getState();
    }

    public static boolean isSpaceKey(final a_2 key) {
        return key.r() == w.a("space_key") || key.r() == w.a("space_key_for_number_layout");
    }

    private static boolean hasPreview(final a_2 key) {
        return (key.a(RED, GREEN, BLUE) != GREEN);
    }

}
