package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time configuration of the app, done at the first start after an install.
 */
public class ConfigUtils {
    public static final String FIRST_START_TIME_KEY = "com.timmy.FIRST_START_TIME";

    public static void initializeOnce(Context context) {
        SharedPreferences prefs = Utils.getSharedPrefs(context);
        if (!prefs.contains(FIRST_START_TIME_KEY)) {
            prefs.edit().putLong(FIRST_START_TIME_KEY, System.currentTimeMillis()).apply();
        }
    }
}
