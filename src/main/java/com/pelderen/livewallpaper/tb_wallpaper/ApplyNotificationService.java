/*
 * Background reminder that, once created, checks every 10 seconds after an initial 30-second
 * delay. It stops quietly if the user is back in the app or the wallpaper is applied. When more
 * than two minutes have passed since a start time stored in default shared preferences, it posts a
 * single notification and stops. The timer is started in onCreate, so repeated start requests to a
 * running service do not add timers.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.pelderen.livewallpaper.analytics.Analytics;

import java.util.Timer;
import java.util.TimerTask;

public class ApplyNotificationService extends Service {

    /**
     * Timer delays: 30 s before the first check, then every 10 s; OUT_OF_TIME_MILLIS is compared
     * with the time elapsed since the stored start time.
     */
    public static final long DELAY_MILLIS = 30000;
    public static final long REPEAT_INTERVAL_MILLIS = 10000;
    public static final long OUT_OF_TIME_MILLIS = 120000;

    private static final String NOTIFICATION_ANALYTICS_NAME = "Apply";
    private Context context;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        startService();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no check runs after the service is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void startService() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new CheckRequiredAppTask(), DELAY_MILLIS, REPEAT_INTERVAL_MILLIS);
    }

    private void stopService() {
        // Cancels the timer before stopSelf, so the current run is the last one.
        timer.purge();
        timer.cancel();
        stopSelf();
    }

    protected class CheckRequiredAppTask extends TimerTask {
        @Override
        public void run() {
            // Stop without notifying if the user is back in the app or the wallpaper is already applied
            if (isBackInApp()) {
                stopService();
            } else if (UiUtils.isWallpaperApplied(context)) {
                stopService();
            } else if (isOutOfTime()) {
                showApplyNotification();
                stopService();
            }
        }

        private void showApplyNotification() {
            showNotification(
                    getString(R.string.notification_activate_title),
                    getString(R.string.app_name),
                    new Intent(context, MainActivity.class),
                    R.drawable.notification_apply);
            UiUtils.setShowApplyWallpaperNotification(context);
        }

        /**
         * The app intent is wrapped in an activity PendingIntent and handed to
         * NotificationClickReceiver through a broadcast. id, here a drawable id, serves as both
         * that PendingIntent's request code and the notification id.
         */
        void showNotification(String title, String text, Intent appIntent, Integer id) {
            Intent notificationIntent = new Intent(context,
                    NotificationClickReceiver.class);

            // Add extras for casting to correct activity and id, pass to NotificationClickReceiver for processing
            notificationIntent.putExtra("notification-name", NOTIFICATION_ANALYTICS_NAME);
            notificationIntent.putExtra("pending-intent",
                    PendingIntent.getActivity(context, id, appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), 0));

            // Use NotificationClickReceiver as the intent to get all of the above information
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            // The same drawable is decoded as the big picture shown in the expanded notification.
            Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_apply);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));

            NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.notify(id, builder.build());

            Analytics.tagEvent(Analytics.Event.SHOW_NOTIFICATION,
                    new Analytics.ParamValue(Analytics.Param.NAME, NOTIFICATION_ANALYTICS_NAME));
        }

        private int getNotificationIcon() {
            // On Lollipop and later a separate drawable is used; earlier versions use the app's
            // mipmap icon.
            boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            return useWhiteIcon ? R.drawable.wallpaper_notification : R.mipmap.icon;
        }

        boolean isBackInApp() {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.timmy.IS_BACK_IN_APP", false);
        }

        boolean isOutOfTime() {
            long currentTime = System.currentTimeMillis();
            // A missing start time reads as 0, so the elapsed time is huge and the first check
            // counts as out of time. Example: start 1000 and now 122001 gives 121001, which
            // exceeds 120000 and so is true.
            long startTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", 0);
            return OUT_OF_TIME_MILLIS < (currentTime - startTime);
        }
    }
}
