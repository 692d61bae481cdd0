// Stand-in for the Localytics install-referrer receiver (com.localytics.android.ReferralReceiver):
// it keeps the referrer of the install in the "localytics" preferences.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("localytics", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
