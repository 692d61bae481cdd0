/*
 * Registers each device identifier in the library configuration's facebookTestDevices list with
 * Audience Network's AdSettings as a test device; both Facebook interstitial adapters call it from
 * their constructors.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.AdSettings;
import com.dramerio.tmelib.TmeLib;

public class FacebookTestSettings {

    /**
     * Sets up the test devices
     */
    public static void enableTestDevices() {
        for (String facebookTestDevice : TmeLib.getConfig().facebookTestDevices) {
            AdSettings.addTestDevice(facebookTestDevice);
        }
    }
}
