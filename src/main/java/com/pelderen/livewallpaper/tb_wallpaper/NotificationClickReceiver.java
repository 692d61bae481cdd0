/*
 * Handles notification taps by reading a notification name and a wrapped PendingIntent from the
 * broadcast extras. A valid tap is logged to analytics under that name and then the wrapped intent
 * is fired.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelderen.livewallpaper.analytics.Analytics;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String EXTRA_NOTIFICATION_NAME = "notification-name";
    public static final String EXTRA_PENDING_INTENT = "pending-intent";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String notificationName = intent.getStringExtra(EXTRA_NOTIFICATION_NAME);
        final Parcelable pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);

        // Both extras must be present and the parcelable must be a PendingIntent; otherwise the
        // broadcast is ignored and no event is logged.
        if (!TextUtils.isEmpty(notificationName) && pendingIntent != null && pendingIntent instanceof PendingIntent) {
            // Logging comes before send(), so a tap is counted even when the wrapped intent turns
            // out to be cancelled.
            Analytics.tagEvent(Analytics.Event.CLICK_NOTIFICATION, new Analytics.ParamValue(Analytics.Param.NAME, notificationName));
            // A cancelled PendingIntent throws CanceledException; it is caught so the receiver
            // returns quietly instead of crashing.
            try {
                ((PendingIntent) pendingIntent).send();
            } catch (PendingIntent.CanceledException e) {
                // do nothing
            }
        }
    }
}
