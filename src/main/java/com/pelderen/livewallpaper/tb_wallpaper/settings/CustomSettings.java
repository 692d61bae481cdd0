/*
 * Gson target for a settings JSON object. It adds store content and the target-package fields to
 * the inherited base settings. Each field is filled from the key in its SerializedName, and a key
 * missing from the JSON leaves its field null.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseCustomSettings;

import java.util.List;

public class CustomSettings extends BaseCustomSettings {
    @SerializedName("store-data")
    public StoreData storeData;
    @SerializedName("apply_support_packages")
    public List<String> keyboards;
    @SerializedName("apply_to_package")
    public String applyToPackage;

    @SerializedName("apply_to_name")
    public String applyToName;

    @SerializedName("apply_to_package_install_url")
    public String applyToPackageInstallUrl;

    public static class StoreData {
        @SerializedName("background")
        public List<Background> bgList;
        @SerializedName("keys")
        public List<Keys> keyList;
    }
}
