/*
 * Robolectric tests for keyboard rules that need no view. They check how KeyboardLayoutSet places
 * keys for a given size and set of flags. They also check how LatinIMEKeyUtils picks icons,
 * backgrounds, label colours and text sizes from a KeyboardThemeResources. layout builds one
 * keyboard of a set, and key finds a key in it by code name or by label. theme fills every slot
 * with a distinct object or value, so assertSame and assertEquals show exactly which slot a
 * selector returned. Nothing is drawn; the tests only read key geometry and selector results.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.internal.KeyboardCodesSet;
import com.pelderen.livewallpaper.AppTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

    @After
    public void resetPicasso() throws Exception {
        AppTesting.forgetPicasso();
    }

    /**
     * Builds the set for the given editor info (null in most tests) at the given pixel size, with
     * no subtype, and returns the keyboard picked by elementId. The tests use 0 for plain letters
     * and 1 and 3 for the shifted keyboards.
     */
    private static Keyboard layout(EditorInfo editorInfo, int width, int height, boolean split, boolean languageSwitch,
            boolean voice, int elementId) {
        return new KeyboardLayoutSet.Builder(RuntimeEnvironment.getApplication(), editorInfo)
                .setKeyboardGeometry(width, height).setSubtype(null)
                .setSplitLayoutEnabledByUser(split).setLanguageSwitchKeyEnabled(languageSwitch)
                .setVoiceInputKeyEnabled(voice).build().getKeyboard(elementId);
    }

    /**
     * Returns the first key in sorted order that matches. A name with a nonzero code in
     * KeyboardCodesSet, such as shift_key, is matched by key code; any other name, such as q, ?123
     * or a comma, is compared with the key label.
     */
    private static Key key(Keyboard keyboard, String codeName) {
        for (Key key : keyboard.getSortedKeys()) {
            if (KeyboardCodesSet.getCode(codeName) != 0 ? key.getCode() == KeyboardCodesSet.getCode(codeName)
                    : codeName.equals(key.getLabel())) {
                return key;
            }
        }
        // Throws with the missing name instead of returning null, so a layout without the key
        // stops the test here.
        throw new AssertionError(codeName);
    }

    private static ColorStateList color(int color) {
        return ColorStateList.valueOf(color);
    }

    private static KeyboardThemeResources theme() {
        // Background slots get ColorDrawables of colour 1 to 6 and label slots colours 1 to 5, so
        // a returned colour number names its slot; for example, 4 means bigNormal.
        KeyboardThemeResources theme = new KeyboardThemeResources();
        theme.keyBackground = new KeyboardThemeResources.KeyBackgroundTheme();
        theme.keyBackground.normal = new ColorDrawable(1);
        theme.keyBackground.noPreview = new ColorDrawable(2);
        theme.keyBackground.space = new ColorDrawable(3);
        theme.keyBackground.bigNormal = new ColorDrawable(4);
        theme.keyBackground.bigNoPreview = new ColorDrawable(5);
        theme.keyBackground.bigSpace = new ColorDrawable(6);
        theme.keyLabel = new KeyboardThemeResources.KeyLabelTheme();
        theme.keyLabel.normal = color(1);
        theme.keyLabel.noPreview = color(2);
        theme.keyLabel.space = color(3);
        theme.keyLabel.bigNormal = color(4);
        theme.keyLabel.bigNoPreview = color(5);
        theme.shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();
        // The symbol drawables share the default colour but are separate instances, and assertSame
        // tells them apart by identity.
        theme.shiftSymbol.def = new ColorDrawable();
        theme.shiftSymbol.pressed = new ColorDrawable();
        theme.shiftSymbol.locked = new ColorDrawable();
        theme.actionSymbol = new KeyboardThemeResources.ActionSymbolTheme();
        theme.actionSymbol.enter = new ColorDrawable();
        theme.actionSymbol.search = new ColorDrawable();
        theme.deleteSymbol = new ColorDrawable();
        theme.spaceSymbol = new ColorDrawable();
        theme.emojiViewTextDrawable = new ColorDrawable();
        return theme;
    }

    private static Drawable icon(Keyboard keyboard, String codeName, KeyboardThemeResources theme) {
        // The key is resolved first, so an unknown name fails inside key before selectIcon runs.
        return LatinIMEKeyUtils.selectIcon(RuntimeEnvironment.getApplication(), keyboard, key(keyboard, codeName), theme);
    }

    @Test
    public void iconPerKeyKind() {
        KeyboardThemeResources theme = theme();
        Keyboard keyboard = layout(null, 1000, 400, false, false, false, 0);
        assertSame(theme.shiftSymbol.def, icon(keyboard, "shift_key", theme));
        assertSame(theme.deleteSymbol, icon(keyboard, "delete_key", theme));
        assertSame(theme.spaceSymbol, icon(keyboard, "space_key", theme));
        assertSame(theme.emojiViewTextDrawable, icon(keyboard, "emoji_action_key", theme));
        assertSame(theme.actionSymbol.enter, icon(keyboard, "enter_key", theme));
        // A plain letter key gets no icon.
        assertNull(icon(keyboard, "q", theme));

        EditorInfo search = new EditorInfo();
        // With the search action, the enter position holds a search_key, which takes the search
        // symbol instead of enter.
        search.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        assertSame(theme.actionSymbol.search, icon(layout(search, 1000, 400, false, false, false, 0), "search_key", theme));
        // shifted keyboards: manual shift shows "pressed", shift lock shows "locked"
        assertSame(theme.shiftSymbol.pressed, icon(layout(null, 1000, 400, false, false, false, 1), "shift_key_shifted", theme));
        // Keyboard 3 also shows shift_key_shifted, but it must map to the locked symbol, while
        // keyboard 1 maps to pressed.
        assertSame(theme.shiftSymbol.locked, icon(layout(null, 1000, 400, false, false, false, 3), "shift_key_shifted", theme));
    }

    @Test
    public void backgroundColourAndTextSizePerKeyKind() {
        KeyboardThemeResources theme = theme();
        // Only two of these sizes are asserted below: letters take 30 and ?123 takes 20.
        KeyboardTextSizes sizes = new KeyboardTextSizes(30, 20, 10, 40);
        Keyboard keyboard = layout(null, 1000, 400, false, false, false, 0);
        Key letter = key(keyboard, "q"), shift = key(keyboard, "shift_key"), space = key(keyboard, "space_key");

        // The boolean switches between the normal and big slots: q gets normal with false and
        // bigNormal with true, shift takes noPreview, and space takes the space slot.
        assertSame(theme.keyBackground.normal, LatinIMEKeyUtils.selectBackground(letter, theme, false));
        assertSame(theme.keyBackground.noPreview, LatinIMEKeyUtils.selectBackground(shift, theme, false));
        assertSame(theme.keyBackground.space, LatinIMEKeyUtils.selectBackground(space, theme, false));
        assertSame(theme.keyBackground.bigNormal, LatinIMEKeyUtils.selectBackground(letter, theme, true));
        assertSame(theme.keyBackground.bigSpace, LatinIMEKeyUtils.selectBackground(space, theme, true));

        assertEquals(1, LatinIMEKeyUtils.selectTextColor(letter, theme, false));
        assertEquals(2, LatinIMEKeyUtils.selectTextColor(shift, theme, false));
        // The space label keeps the space colour 3 even with the boolean true, while q moves to
        // the big colour 4 on the next line.
        assertEquals(3, LatinIMEKeyUtils.selectTextColor(space, theme, true));
        assertEquals(4, LatinIMEKeyUtils.selectTextColor(letter, theme, true));
        // The hint colour of shift with true comes from bigNoPreview, which is colour 5.
        assertEquals(5, LatinIMEKeyUtils.selectHintColor(shift, theme, true));

        assertEquals(30, LatinIMEKeyUtils.selectTextSize(letter, sizes), 0);
        assertEquals(20, LatinIMEKeyUtils.selectTextSize(key(keyboard, "?123"), sizes), 0);
    }

    @Test
    public void layoutFitsTheGivenSize() {
        // One ordinary size and one with odd dimensions, so the layout must absorb rounding and
        // still fill the exact pixel area.
        int[][] sizes = {{1080, 640}, {333, 211}};
        for (int[] size : sizes) {
            for (boolean split : new boolean[]{false, true}) {
                // The split flag also turns on the language switch and voice keys, so one boolean
                // covers both variants checked below.
                Keyboard keyboard = layout(null, size[0], size[1], split, split, split, 0);
                List<Integer> rowTops = new ArrayList<>();
                int rowEnd = 0, bottom = 0;
                for (Key key : keyboard.getSortedKeys()) {
                    // A key at x 0 opens a new row. Its top must equal the bottom of the key
                    // before it (0 for the first row), and the previous row must have ended
                    // exactly at the width.
                    if (key.getX() == 0) {
                        assertEquals(rowTops.isEmpty() ? 0 : bottom, key.getY());
                        assertTrue(rowTops.isEmpty() || rowEnd == size[0]);
                        rowTops.add(key.getY());
                    } else {
                        // Inside a row each key starts where the previous one ended, so there are
                        // no gaps or overlaps.
                        assertEquals(rowEnd, key.getX());
                    }
                    assertTrue(key.getWidth() > 0 && key.getHeight() > 0);
                    rowEnd = key.getX() + key.getWidth();
                    bottom = key.getY() + key.getHeight();
                }
                // The last row must reach the width and the last bottom must equal the height, for
                // example 333 and 211.
                assertEquals(size[0], rowEnd);
                assertEquals(size[1], bottom);
                // Every size and mode must produce exactly four rows.
                assertEquals(4, rowTops.size());
                // a split layout has a spacer in the middle of every row
                int spacers = 0;
                for (Key key : keyboard.getSortedKeys()) {
                    spacers += key.isSpacer() ? 1 : 0;
                }
                // Split adds one spacer to each of the four rows, so the count goes from 2 to 6.
                assertEquals(split ? 6 : 2, spacers);
                // The comma key carries the voice hint only when voice input is on, which here
                // follows split.
                assertEquals(split, key(keyboard, ",").hasVoiceHint());
                assertEquals(split, hasCode(keyboard, KeyboardCodesSet.getCode("language_switch_key")));
            }
        }
        // A plain 100x100 keyboard contains no shifted-shift key code.
        assertFalse(hasCode(layout(null, 100, 100, false, false, false, 0),
                KeyboardCodesSet.getCode("shift_key_shifted")));
    }

    /**
     * Scans every key for one with the given code.
     */
    private static boolean hasCode(Keyboard keyboard, int code) {
        for (Key key : keyboard.getSortedKeys()) {
            if (key.getCode() == code) {
                return true;
            }
        }
        return false;
    }
}
