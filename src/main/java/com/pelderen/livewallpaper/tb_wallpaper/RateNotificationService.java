package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelderen.livewallpaper.analytics.Analytics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules a notification asking the user to rate the application.
 */
public class RateNotificationService extends Service {
    /** 2 minutes. */
    public static final long DELAY_MILLIS = 1000 * 60 * 2;

    /**
     * Created in onCreate before any other method can run, so onDestroy and stopService can cancel
     * it without a null check.
     */
    private Timer timer;
    private Context context;
    private static final String NOTIFICATION_ANALYTICS_NAME = "Rate";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it recreates it and onCreate schedules a fresh 2-minute
        // delay. A pending prompt is therefore not lost, but its wait starts over.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // Scheduling happens once per service instance. Repeated startService calls only reach
        // onStartCommand and add no extra timers.
        startService();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Starts the timer to show a message asking for user to rate the application.
     */
    private void startService() {
        timer = new Timer();
        timer.schedule(new rateTask(), DELAY_MILLIS);
    }

    /**
     * Stops the timer.
     */
    public void stopService() {
        // Called from the timer thread inside rateTask.run. Cancelling from inside a task lets
        // that task finish. stopSelf then leads to onDestroy, which cancels again, and a second
        // cancel has no effect.
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    /**
     * Get the icon to display on the notification. Lollipop and later use the
     * thumb-up icon, older versions the app icon.
     *
     * @return Icon for the notification.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_thumb_up;
        }

        return R.mipmap.icon;
    }

    /**
     * Creates the PendingIntent to be displayed on the notification.
     *
     * @return Newly created PendingIntent.
     */
    private PendingIntent buildMarketIntent() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));

        //verify if market exists
        final List<ResolveInfo> rateAppActivities = getPackageManager()
                .queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Verify it resolves
        if (rateAppActivities == null || rateAppActivities.isEmpty()) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }

        // The request code is the same number as the notification id. FLAG_CANCEL_CURRENT replaces
        // any earlier intent built with that code.
        return PendingIntent.getActivity(context, R.drawable.notification_rate, marketIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Timer to schedule the message asking for the user to rate the application.
     */
    private class rateTask extends TimerTask {
        /**
         * Shows the notification to ask the user to rate the application and stop the
         * service.
         */
        @Override
        public void run() {
            showRateNotification();
            // Runs on the Timer's background thread, not the main thread. The notification is
            // posted before the service stops itself.
            stopService();
        }

        /** Shows the notification. */
        private void showRateNotification(){
            // A click goes to NotificationClickReceiver with the analytics name and the store
            // PendingIntent as extras, not straight to the store.
            Intent pendingIntent = new Intent(context, NotificationClickReceiver.class);
            pendingIntent.putExtra("notification-name", NOTIFICATION_ANALYTICS_NAME);
            pendingIntent.putExtra("pending-intent", buildMarketIntent());
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
                    pendingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_rate_message))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            // Add large picture in extended notification.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_rate);
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));

            final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces an existing rate notification instead of
            // adding a second one.
            mNotifyMgr.notify(R.drawable.notification_rate, mBuilder.build());

            Analytics.tagEvent(Analytics.Event.SHOW_NOTIFICATION, new Analytics.ParamValue(
                    Analytics.Param.NAME, NOTIFICATION_ANALYTICS_NAME));

            //update value, so that we don't show the rate notification for the lifetime of this app
            UiUtils.setShowRateNotification(context);
        }
    }
}
