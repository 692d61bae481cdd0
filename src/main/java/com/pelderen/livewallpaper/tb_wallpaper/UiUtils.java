package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Utils that are used with the UI.
 *
 */
public class UiUtils {
    //values used for preferences/settings
    private static final String SHOW_APPLY_WALLPAPER_NOTIFICATION_KEY = "com.timmy.SHOW_APPLY_NOTIFICATION";
    /**
     * These key strings are stored in default shared preferences. Renaming one loses the value
     * already saved under it.
     */
    private static final String SHOW_RATE_NOTIFICATION_KEY = "com.timmy.SHOW_RATE_NOTIFICATION";
    private static final String WALLPAPER_APPLIED = "com.timmy.wallpaper_applied";
    /**
     * Opens Android Market using a market url, and launches a new market view activity,
     * for one package.
     *
     * @param packageName the market of the package
     * @param context context used to create the app
     */
    public static void openStore(String packageName, Context context) {
        openStoreUrl("market://details?id=" + packageName, context);
    }

    /**
     * Opens Android Market using a market url, and launches a new market activity.
     *
     * @param marketUrl the market url
     * @param context context used to create the app
     */
    public static void openStoreUrl(String marketUrl, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            // Restricts the intent to the Play Store app. If it is absent, startActivity throws
            // ActivityNotFoundException and the web fallback is used.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(marketUrl.replace("market://", "http://play.google.com/store/apps/"))));
        }
    }

    /**
     * Mark wallpaper as applied.
     *
     * @param context the {@code Context}
     */
    public static void setApplyWallpaper(Context context) {
        // apply() writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WALLPAPER_APPLIED, true).apply();
    }

    /**
     * See if wallpaper is already applied.
     *
     * @param context the {@code Context}
     */
    public static boolean isWallpaperApplied(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WALLPAPER_APPLIED, false);
    }

    /**
     * Update "show apply wallpaper notification" value.
     *
     * @param context the {@code Context}
     */
    public static void setShowApplyWallpaperNotification(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_APPLY_WALLPAPER_NOTIFICATION_KEY, true).apply();
    }

    /**
     * Read the "show apply wallpaper notification" value.
     *
     * @param context the {@code Context}
     */
    public static boolean isShowApplyWallpaperNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_APPLY_WALLPAPER_NOTIFICATION_KEY, false);
    }

    /**
     * Update "show rate wallpaper notification" value.
     *
     * @param context the {@code Context}
     */
    public static void setShowRateNotification(Context context) {
        // Stores true once the rate notification has been shown. isRateNotification reads it back,
        // with false as the default.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_RATE_NOTIFICATION_KEY, true).apply();
    }

    /**
     * Read the "show rate notification" value.
     *
     * @param context the {@code Context}
     */
    public static boolean isRateNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_RATE_NOTIFICATION_KEY, false);
    }
}
