/*
 * Bundles small app-wide helpers: default preferences, a null-returning cast, an offline check,
 * and the native wallpaper engines of previews. createRenderer starts an engine and records its id
 * under the caller's identity hash; getEngineIdByReferrer and destroyRendererByReferrer later look
 * up or release that id through the same key. These three share the static map and are
 * synchronized on the class.
 */
package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.wallpapers.TMERenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the app: preferences, casts, connectivity and the wallpaper engine of each preview.
 */
public class Utils {
    /** Engine id of each referrer (by identity, so the map does not keep the referrer alive). */
    private static final Map<Integer, Integer> sEngineIds = new HashMap<>();

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gives null both for a null object, since isInstance is false for null, and for another type;
     * for example, castOrNull("a", Integer.class) returns null.
     */
    public static <T> T castOrNull(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    public static int getPlaceHolderRes() {
        return R.drawable.image_placeholder;
    }

    /**
     * Counts as offline when there is no connectivity service, no active network, or an active
     * network that is not connected.
     */
    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * A second call for the same referrer replaces its map entry with the new engine id.
     */
    public static synchronized TMERenderer createRenderer(Context context, Object referrer) {
        int engineId = Native.createEngine();
        sEngineIds.put(System.identityHashCode(referrer), engineId);
        return new TMERenderer(context, engineId);
    }

    public static synchronized int getEngineIdByReferrer(Object referrer) {
        Integer engineId = sEngineIds.get(System.identityHashCode(referrer));
        // -1 signals that no engine is registered for this referrer.
        return engineId == null ? -1 : engineId;
    }

    public static synchronized void destroyRendererByReferrer(Object referrer) {
        // The entry is removed before the native destroy, and nothing is destroyed when no id was
        // mapped, so calling this twice is harmless.
        Integer engineId = sEngineIds.remove(System.identityHashCode(referrer));
        if (engineId != null) {
            Native.destroyEngine(engineId);
        }
    }
}
