/*
 * Records user analytics events for the app by sending each one to a KinesisFactory event stream
 * named "tme-user-events" and, for tagEvent, also to Localytics. Callers pick an Event and pair
 * Param keys with string values through ParamValue. tagEvent flattens these into a name-to-value
 * map and a log line. The reported names are the strings held by each enum constant, not the
 * constant names, so renaming a constant leaves reports unchanged, while changing its string
 * starts a new event or key on the receiving side. trackStoreView takes store item details
 * straight from a PromotedThemesResponse and reports only to the stream.
 */
package com.pelderen.livewallpaper.analytics;

import android.util.Log;

import com.localytics.android.Localytics;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so it is used without ever creating an instance.
 */
public abstract class Analytics
{
    private static final String TAG = "Analytics";

    /**
     * Pairs one Param key with its value; tagEvent reads the private fields directly, which the
     * enclosing class is allowed to do.
     */
    public static class ParamValue
    {
        private final Param mParam;
        private final String mValue;

        public ParamValue(Param param, String value)
        {
            mParam = param;
            mValue = value;
        }
    }

    /**
     * Each constant carries the name that is actually reported; tagEvent and trackStoreView send
     * mName, never the constant's name().
     */
    public enum Event
    {
        OPEN_APP                            ("OpenApp"),
        LOADING_DIALOG_DISMISSED_SECONDS    ("LoadingDialogDismissedSeconds"),
        APPLY_WALLPAPER                     ("ApplyWallpaper"),
        CLICKED_APPLY_WALLPAPER             ("ClickedApplyWallpaper"),
        CLICKED_APPLY_LAUNCHER              ("ClickedApplyLauncher"),
        CLICKED_APPLY_KEYBOARD              ("ClickedApplyKeyboard"),
        VIEW_PROMOTED_THEME                 ("ViewPromotedTheme"),
        DOWNLOAD_PROMOTED_THEME             ("DownloadPromotedTheme"),
        VIEW_MORE_BACKGROUNDS               ("ViewMoreBackgrounds"),
        VIEW_POPULAR                        ("ViewPopular"),
        VIEW_MORE_CLOCK_HANDS               ("ViewMoreClockHands"),
        VIEW_MORE_DASHBOARD_HANDS           ("ViewMoreDashboardHands"),
        VIEW_MORE_ICONS                     ("ViewMoreIcons"),
        VIEW_MORE_KEYS                      ("ViewMoreKeys"),
        VIEW_STORE_ITEM                     ("ViewStoreItem"),
        VIEW_STORE_EXTERNAL_APP             ("ExternalAppGotoStore"),
	    CLICK_STORE_ITEM                    ("ClickStoreItem"),

        VIEW_MORE_WALLPAPERS                ("ViewMoreWallpapers"),
        DOWNLOAD_BACKGROUND                 ("DownloadBackground"),
        DOWNLOAD_ICONS                      ("DownloadIcons"),
        DOWNLOAD_KEYS                       ("DownloadKeys"),
        DOWNLOAD_WALLPAPERS                 ("DownloadWallpapers"),
        DOWNLOAD_CLOCK_HANDS                ("DownloadClockHands"),
        DOWNLOAD_DASHBOARD_HANDS            ("DownloadDashboardHands"),

        REACHED_STEP_1                      ("ReachedStep1"),
        REACHED_STEP_2                      ("ReachedStep2"),
        REACHED_STEP_3                      ("ReachedStep3"),
        REACHED_STEP_4                      ("ReachedStep4"),
        PROMO_LAUNCHER_SCREEN               ("PromoLauncherScreen"),
        PROMO_LAUNCHER_STEP_1               ("PromoLauncherStep1"),
        PROMO_LAUNCHER_STEP_2               ("PromoLauncherStep2"),
        REACHED_STEP_5                      ("ReachedStep7"),

        CLICK_BACKGROUND                    ("ClickWallpaper"),
        CLICK_CLOCK_HANDS                   ("ClickClockHands"),
        CLICK_DASHBOARD_HANDS               ("ClickDashboardHands"),

        CLICK_PARTICLE                      ("ClickParticle"),
        CLICK_INTERACTION                   ("ClickInteraction"),
        CLICK_HUE                           ("ClickHue"),
        
        CLICK_KEY                           ("ClickKey"),

        SHOW_NOTIFICATION                   ("ShowNotification"),
        CLICK_NOTIFICATION                  ("ClickNotification"),

        SHOW_GL_NOTIFICATION                ("ShowGLNotification"),
        CLICK_GL_NOTIFICATION               ("ClickGLNotification"),

        CLICK_ALLOW_WRITE_PERMISSION        ("ClickAllowWritePermission"),
        CLICK_DENY_WRITE_PERMISSION         ("ClickDenyWritePermission"),

        CHOOSE_GALLERY    ("ChooseGallery"),
        CHOOSE_CAMERA     ("ChooseCamera"),
        SELECT_FROM_GALLERY ("SelectFromGallery");

        private final String mName;

        Event(String  name)
        {
            mName = name;
        }

        public String getName()
        {
            return mName;
        }
    }

    /**
     * Keys for event attributes; the held string, such as "pkg" for PACKAGE, is what appears as
     * the key in the details map.
     */
    public enum Param
    {
        PACKAGE             ("pkg"),
        POSITION            ("pos"),

        BACKGROUND          ("Background"),
        PREVIEW             ("Preview"),
        CLOCK_HANDS         ("ClockHands"),

        HUE                 ("HueIdx"),
        WATER_ENABLED       ("WaterEnabled"),
        RAIN_ENABLED        ("RainEnabled"),
        HPOTTER_ENABLED     ("HPotterEnabled"),
        PARTICLES_ENABLED   ("ParticlesEnabled"),
        DURATION            ("Duration"),
        FROM                ("From"),
	    SOURCE              ("Source"),
		NAME                ("Name");

        private final String mName;

        Param(String  name)
        {
            mName = name;
        }

        public String getName()
        {
            return mName;
        }
    }

	public static void tagEvent(final Event event, final Analytics.ParamValue... paramValues)
	{
		String message;

		// With no ParamValues the map stays empty and the log reads, for example, "OpenApp()".
		final Map<String, String> details = new HashMap<>();
		message = event.mName +  "(";

		for (final Analytics.ParamValue paramValue : paramValues)
		{
			// If the same Param is passed twice, the map keeps only the later value while the log
			// message still shows both. Example: tagEvent(CLICK_HUE, new ParamValue(HUE, "3"))
			// gives details {HueIdx=3} and logs "ClickHue(HueIdx=3; )".
			details.put(paramValue.mParam.mName, paramValue.mValue);
			message += paramValue.mParam.mName + "=" + paramValue.mValue + "; ";
		}
		// The same details map goes to the stream and to Localytics, so both receive identical
		// keys and values.
		KinesisFactory.recordEvent("tme-user-events", event.mName, details);

		Localytics.tagEvent(event.mName, details);

		Log.i(TAG, message + ")");
	}

    /**
     * Reports a store item view to the stream only, not to Localytics. tmeTheme must be non-null
     * because its package_name is read first in the log line, and "" + position turns the int into
     * text, so 4 is sent as "4".
     */
    public static void trackStoreView(String source, PromotedThemesResponse tmeTheme, int position) {
        Log.d("GridLayoutFragment", tmeTheme.package_name +" at " + position + " source " + source);
	    KinesisFactory.recordEvent("tme-user-events", Event.VIEW_STORE_ITEM.getName(),
			    new KinesisFactory.Attribute(Param.PACKAGE.getName(), tmeTheme.package_name),
			    new KinesisFactory.Attribute(Param.PREVIEW.getName(), tmeTheme.preview_image),
			    new KinesisFactory.Attribute(Param.POSITION.getName(), "" + position),
			    new KinesisFactory.Attribute(Param.SOURCE.getName(), source)
	    );
    }
}
