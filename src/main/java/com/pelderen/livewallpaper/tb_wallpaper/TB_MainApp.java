/*
 * Sets up the application's libraries when the process starts: first TmeLib, with the ids, store,
 * platform, build number and extra request parameters built below, then ConfigUtils, then the
 * keyboard Settings with LatinSettings.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.android.inputmethod.latin.settings.Settings;
import com.dramerio.tmelib.TmeLib;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.LatinSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

public class TB_MainApp extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();

        // The extra settings-request parameters are passed as strings, so Integer.toString(0)
        // becomes "0" and Integer.toString(1) becomes "1".
        final TmeLib.ConfigBuilder configBuilder = new TmeLib.ConfigBuilder()
                .setCustomSettingsClass(CustomSettings.class)
                .setExportId(14073)
                .setThemeId(8046)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setBuildVersion(5)
                .putAdditionalSettingsRequestParameter("clock", Integer.toString(0))
                .putAdditionalSettingsRequestParameter("uni", Integer.toString(1))
                .putAdditionalSettingsRequestParameter("fish", Integer.toString(0))
                .putAdditionalSettingsRequestParameter("tpl", "lwpst")
                .setProjectIdentifier("supertemplate");

        TmeLib.initialize(this, configBuilder.build());

        ConfigUtils.initializeOnce(this);
        Settings.initialize(new LatinSettings());
    }
}
