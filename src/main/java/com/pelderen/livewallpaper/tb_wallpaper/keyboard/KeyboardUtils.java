/*
 * Keeps the selected keys and background in static fields and passes each selection on to the
 * Theme singleton. It also stores and reads those selections as JSON in shared preferences through
 * Gson. The setters only update memory and Theme, and saving is a separate call to the save
 * methods. The load methods only return the stored object and do not apply it.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Keys;

public class KeyboardUtils {

    protected static String SELECTED_BACKGROUND_KEY = "SelectedBackgroundKey";
    protected static String SELECTED_KEYS_KEY = "SelectedKeysKey";

    /**
     * Process-wide state shared by all callers, which getKeys and getBackground read back.
     */
    protected static Keys mKeys;
    protected static Background mBackground;

    public static void setKeys(Keys keys){
        mKeys = keys;
        // A null selection skips the resource and zip URL setters and calls loadKeys with true.
        if(keys == null){
            Theme.getInstance().loadKeys(true);
        } else {
            // Resources and zip URL are pushed to Theme before loadKeys(false), so the load runs
            // with the new values.
            Theme.getInstance().setKeyResources(mKeys.resources);
            Theme.getInstance().setKeyZipUrl(mKeys.zipUrl);
            Theme.getInstance().loadKeys(false);
        }
    }

    public static Keys getKeys(){
        return mKeys;
    }

    protected static void saveKeys(Context context, Keys keys){
        SharedPreferences pref = Utils.getSharedPrefs(context);
        if(keys != null) {
            Gson gson = new Gson();
            pref.edit().putString(SELECTED_KEYS_KEY, gson.toJson(keys)).apply();
        } else {
            // Putting null is equivalent to removing the entry, so loadKeys then returns null;
            // apply() writes asynchronously.
            pref.edit().putString(SELECTED_KEYS_KEY, null).apply();
        }
    }

    protected static Keys loadKeys(Context context){
        SharedPreferences pref = Utils.getSharedPrefs(context);
        String savedKeysString = pref.getString(SELECTED_KEYS_KEY, null);
        Keys savedKeys = null;
        if (savedKeysString != null) {
            Gson gson = new Gson();
            // A stored JSON string is turned back into a Keys object; when there is no entry, the
            // method returns null.
            savedKeys = gson.fromJson(savedKeysString, new TypeToken<Keys>() {}.getType());
        }
        return savedKeys;
    }

    public static void setBackground(Background background){
        mBackground = background;
        if(background == null){
            Theme.getInstance().loadBackgrounds(true);
        } else {
            // Same order as setKeys: resources and zip URL first, then loadBackgrounds(false).
            Theme.getInstance().setBackgroundResources(mBackground.resources);
            Theme.getInstance().setBackgroundZipUrl(mBackground.zipUrl);
            Theme.getInstance().loadBackgrounds(false);
        }
    }

    public static Background getBackground(){
        return mBackground;
    }

    protected static void saveBackground(Context context, Background background){
        SharedPreferences pref = Utils.getSharedPrefs(context);
        if(background != null) {
            Gson gson = new Gson();
            pref.edit().putString(SELECTED_BACKGROUND_KEY, gson.toJson(background)).apply();
        } else {
            pref.edit().putString(SELECTED_BACKGROUND_KEY, null).apply();
        }
    }

    protected static Background loadBackground(Context context){
        SharedPreferences pref = Utils.getSharedPrefs(context);
        String savedBackgroundString = pref.getString(SELECTED_BACKGROUND_KEY, null);
        Background savedBackground = null;
        if (savedBackgroundString != null) {
            Gson gson = new Gson();
            savedBackground = gson.fromJson(savedBackgroundString, new TypeToken<Background>() {}.getType());
        }
        return savedBackground;
    }
}
