/*
 * Computes key font sizes by interpolating between minimum and maximum dimension resources, loads
 * drawables on old and new platform levels, tints icons with a color matrix, and builds an English
 * keyboard input method subtype. The three interpolated sizes share one progress value, the
 * product of the two static percentages. With both at 0.5, each size lands a quarter of the way
 * from its minimum to its maximum.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.inputmethod.InputMethodSubtype;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class KeyboardUtilities {
    /**
     * These two percentages are multiplied to form the lerp progress, so their product must stay
     * within 0..1 or MathUtils.lerp throws IllegalArgumentException.
     */
    private static float mKeyboardHeightPercent = 0.5f;
    private static float mFontSizePercent = 0.5f;

    static Drawable getDrawable(Context context, int resourceId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getDrawable(resourceId) : context.getResources().getDrawable(resourceId);
    }

    /**
     * Example: if the minimum resolves to 20px and the maximum to 40px, progress 0.25 gives 20 +
     * 20 * 0.25 = 25px; lerp truncates any fraction.
     */
    static int getCharKeyFontSize(Context context) {
        return MathUtils.lerp(context.getResources().getDimensionPixelSize(R.dimen.char_key_min_font_size),
                context.getResources().getDimensionPixelSize(R.dimen.char_key_max_font_size),
                mKeyboardHeightPercent * mFontSizePercent);
    }

    static int getLabelKeyFontSize(Context context) {
        return MathUtils.lerp(context.getResources().getDimensionPixelSize(R.dimen.label_key_min_font_size),
                context.getResources().getDimensionPixelSize(R.dimen.label_key_max_font_size),
                mKeyboardHeightPercent * mFontSizePercent);
    }

    static int getHintFontSize(Context context) {
        // Half of the char key size, truncated, so a 25px char size gives 12px.
        return (int) (getCharKeyFontSize(context) * 0.5f);
    }

    static int getKeyPreviewFontSize(Context context) {
        return MathUtils.lerp(context.getResources().getDimensionPixelSize(R.dimen.preview_min_font_size),
                context.getResources().getDimensionPixelSize(R.dimen.preview_max_font_size),
                mKeyboardHeightPercent * mFontSizePercent);
    }

    public static Drawable applyFilterColorToIcon(Drawable image, int color) {
        // Channel offsets stay in the 0..255 range expected by the color matrix
        float red = (0xff0000 & color) / 65535;
        float green = (0xff00 & color) / 256;
        float blue = color & 0xff;
        // The first four columns of each color row are zero, so the source RGB is dropped and each
        // output channel becomes the fixed offset in the fifth column. The alpha row keeps the
        // source alpha at factor 1, so the icon's shape survives while its color is replaced.
        float[] mat = new float[]{0.0F, 0.0F, 0.0F, 0.0F, red, 0.0F, 0.0F, 0.0F, 0.0F, green, 0.0F, 0.0F, 0.0F, 0.0F, blue, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        // The filter is set on the passed drawable itself, which is also the value returned.
        image.setColorFilter(new ColorMatrixColorFilter(mat));
        return image;
    }

    public static InputMethodSubtype createSubtype(Context context) {
        InputMethodSubtype subtype;

        // The builder only exists from KitKat on, so older platforms use the constructor with the
        // same name, locale, mode, extra value and flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            subtype = new InputMethodSubtype(R.string.app_name, 0, "en" , "keyboard", null, false, true);
        } else {
            InputMethodSubtype.InputMethodSubtypeBuilder builder = new InputMethodSubtype.InputMethodSubtypeBuilder();
            builder.setIsAsciiCapable(true);
            builder.setOverridesImplicitlyEnabledSubtype(true);
            builder.setSubtypeLocale("en");
            builder.setSubtypeMode("keyboard");
            builder.setSubtypeNameResId(R.string.app_name);
            builder.setSubtypeExtraValue(null);
            builder.setIsAuxiliary(false);
            subtype = builder.build();
        }
        return subtype;
    }
}
