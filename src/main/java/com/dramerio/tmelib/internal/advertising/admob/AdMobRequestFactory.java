/*
 * Builds the request that both AdMob adapters send. It adds every test device ID listed in the
 * library config, so an empty list gives a plain request.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import com.google.android.gms.ads.AdRequest;
import com.dramerio.tmelib.TmeLib;

public class AdMobRequestFactory {

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDevice : TmeLib.getConfig().adMobTestDevices) {
            builder.addTestDevice(testDevice);
        }
        return builder.build();
    }

}
