/*
 * Launch activity that, on each creation, clears the keyboard's background and key choices and
 * stores the default selection hashes for both customise screens. It also carries public offset
 * values for background and key listings.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;

public class MainActivity extends BaseMainActivity {

    /**
     * Public, non-final static ints, so any code can reassign them at runtime.
     */
    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR = 4;
    public static int CROSS_PROMO_OFFSET_FOR_KEY_POPULAR = 1;
    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND = 0;
    public static int CROSS_PROMO_OFFSET_FOR_KEY = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base activity's setup happens before the selections
        // are cleared.
        KeyboardUtils.setBackground(null);
        KeyboardUtils.setKeys(null);

        // Each creation overwrites any saved choice, so selections never persist across launches;
        // the two separate apply() calls each write asynchronously.
        final SharedPreferences sharedPrefs = Utils.getSharedPrefs(this);
        sharedPrefs.edit()
                .putInt(CustomizeBackground.SELECTED_ITEM_HASH_KEY, CustomizeBackground.SELECTED_ITEM_DEFAULT_HASH)
                .apply();

        sharedPrefs.edit()
                .putInt(CustomizeKey.SELECTED_ITEM_HASH_KEY, CustomizeKey.SELECTED_ITEM_DEFAULT_HASH)
                .apply();
    }
}
