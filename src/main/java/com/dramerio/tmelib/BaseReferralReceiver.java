/*
 * Reads the "referrer" extra of the received broadcast and hands it to AdvertisingManager, which
 * writes it to its preferences. An intent without that extra is ignored.
 */
package com.dramerio.tmelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

/**
 * Stores the install referrer that Google Play broadcasts.
 */
public class BaseReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // AdvertisingManager.initialize must already have run, because setReferrer writes
            // through the preferences that initialize opens.
            AdvertisingManager.getInstance().setReferrer(referrer);
        }
    }
}
