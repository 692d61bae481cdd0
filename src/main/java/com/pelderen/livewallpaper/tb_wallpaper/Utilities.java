/*
 * Static helpers for a theme. One checks whether a given class is present, one writes a
 * description.json for the current theme, and the rest hand the theme to an external keyboard app.
 * applyGoKeyboard first picks the content URIs for the current keyboard package through setupAPI,
 * then inserts the theme into that package's theme provider. If the insert yields no URI, it falls
 * back to opening screens of the older package. The chosen URIs live in static fields, so setupAPI
 * must run before applyphoneTheme reads them.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dramerio.tmelib.TmeLib;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that has useful methods to generate a wallpaper.
 *
 */
public final class Utilities {
    /** Old package name. */
    private static final String GOKEYBOARD_OLD_PACKAGE_NAME = "com.jb.gokeyboard";

    /** Current package name. */
    private static final String GOKEYBOARD_PACKAGE_NAME = "com.jb.emoji.gokeyboard";

    /**
     * Maps each of the two keyboard package names to the fonttable path of its ProviderForAttach
     * content provider; a package not in the map makes setupAPI store null.
     */
    private static final HashMap<String, Uri> mapFonturi = new HashMap<>();
    static {
        mapFonturi.put(GOKEYBOARD_OLD_PACKAGE_NAME, Uri.parse("content://" + GOKEYBOARD_OLD_PACKAGE_NAME + ".provider.ProviderForAttach" + "/" + "fonttable"));
        mapFonturi.put(GOKEYBOARD_PACKAGE_NAME, Uri.parse("content://" + GOKEYBOARD_PACKAGE_NAME + ".provider.ProviderForAttach" + "/" + "fonttable"));
    }

    private static final HashMap<String, Uri> mapPhonethemeuri = new HashMap<>();
    static {
        mapPhonethemeuri.put(GOKEYBOARD_OLD_PACKAGE_NAME, Uri.parse("content://" + GOKEYBOARD_OLD_PACKAGE_NAME + ".provider.ProviderForAttach" + "/" + "themetable"));
        mapPhonethemeuri.put(GOKEYBOARD_PACKAGE_NAME, Uri.parse("content://" + GOKEYBOARD_PACKAGE_NAME + ".provider.ProviderForAttach" + "/" + "themetable"));
    }

    /** URI of the font table. */
    static Uri fonturi;

    /** URI of the apply theme. */
    static Uri phonethemeuri;

    /** Not used. */
    private Utilities(){

    }

    /**
     * Returns true only when Class.forName can load the named activity class.
     */
    public static boolean isPrometeus(){
        try {
            Class.forName("com.dramerio.redrawkeyboard.app.main.MainActivity");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean makeDescription(String rootFolder, Context context){
        final JSONObject theme = new JSONObject();
        final List<TmeResource> backgrounds = Theme.getInstance().getBackgroundResources();
        String preview = null;

        // Only the first background resource is read, because the loop always breaks after one
        // pass; an empty list leaves preview null, and the method returns false without writing
        // anything.
        for (final TmeResource tmeResource: backgrounds) {
            if (tmeResource.getId().equals("background") && !tmeResource.getValue().toLowerCase().contains(".zip")) {
                // A "background" resource whose value has no ".zip" in any letter case keeps only
                // its file name, for example "images/bg.jpg" becomes "bg.jpg"; any other first
                // resource keeps its full value.
                preview = tmeResource.getValue().substring(tmeResource.getValue().lastIndexOf("/") + 1);
            } else {
                preview = tmeResource.getValue();
            }

            break;
        }

        if (preview == null) {
            return false;
        }





        try {
            theme.put("id", String.valueOf(TmeLib.getConfig().themeId));
            theme.put("name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            theme.put("preview", preview);

        } catch (JSONException e) {
            // A JSON failure is only logged, and the file is still written with whatever fields
            // were put.
            e.printStackTrace();
        }


        final File descriptionFile = new File(rootFolder + "/description.json");
        // Creates or overwrites description.json in rootFolder; try-with-resources closes the
        // writer, and a write failure returns false.
        try (Writer writer = new BufferedWriter(new FileWriter(descriptionFile))) {
            writer.write(theme.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean applyGoKeyboard(Activity context, String apkFolder) {
        // Returns true only when the provider insert gives back a URI; otherwise it tries the
        // older package's screens and still returns false, even if one of them opened.
        setupAPI(GOKEYBOARD_PACKAGE_NAME);
        final Uri result = applyphoneTheme(context.getApplicationContext(), apkFolder);

        if (result != null) {
            return true;
        }

        // The old package's name is passed as the folder argument, so justOpenGoKeyboard targets
        // that package.
        applyOld(context, GOKEYBOARD_OLD_PACKAGE_NAME);
        return false;
    }

    private static void setupAPI(String packagename) {
        fonturi = mapFonturi.get(packagename);
        phonethemeuri = mapPhonethemeuri.get(packagename);
    }

    private static Uri applyphoneTheme(Context context, String apkFolder) {
        final ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("packagename", apkFolder);

        Uri uri = null;

        try {
            // Any exception from the insert is swallowed, so a failed insert and a provider that
            // returns null both give null.
            uri = context.getContentResolver().insert(phonethemeuri, values);
        } catch (Exception ignored) {

        }

        return uri;
    }

    private static void applyOld(Activity context, String apkFolder) {
        final int version = getVersionCode(context, apkFolder);
        // getVersionCode returns -1 when the package is not found, and -1 passes this check, so
        // the screens are tried even then; versions above 116 get no fallback at all.
        if (version <= 116) {

            try {
                // If both launches in jumpThemeStoreActivity throw, the exception lands here and
                // the store tab activity is tried instead; a failure there is only logged.
                jumpThemeStoreActivity(context);
            } catch (Exception exception) {
                justOpenGoKeyboard(context, apkFolder);
            }
        }
    }

    private static int getVersionCode(Context context, String packageName) {
        int version = -1;

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private static void jumpThemeStoreActivity(Activity context) {

        // First tries the theme store screen with the install page extra; if that launch throws,
        // it tries the main activity and passes that failure on to applyOld.
        try {
            final Intent intent = new Intent();
            intent.setClassName(GOKEYBOARD_OLD_PACKAGE_NAME, GOKEYBOARD_OLD_PACKAGE_NAME + ".gostore.GoStroeFragmentActivity");
            intent.putExtra("theme_install_page", true);
            context.startActivity(intent);
        } catch (Exception ex) {
            try {
                final Intent intent = new Intent();
                intent.setClassName(GOKEYBOARD_OLD_PACKAGE_NAME, GOKEYBOARD_OLD_PACKAGE_NAME + ".MainActivity");
                context.startActivity(intent);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    private static void justOpenGoKeyboard(Activity context, String apkFolder) {
        try {
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setClassName(apkFolder, GOKEYBOARD_OLD_PACKAGE_NAME + ".store.PhoneStoreTabActivity");
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
