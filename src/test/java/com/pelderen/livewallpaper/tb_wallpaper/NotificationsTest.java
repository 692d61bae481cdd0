/*
 * Tests the app's background behaviour: the apply-wallpaper reminder service, the rate service and
 * its notification click, and the crash reporter. Instead of waiting on timers, the tests write
 * the shared-preference values the services read and then run the services' timer tasks directly
 * on the test thread. Posted notifications and started services and activities are read back
 * through Robolectric shadows, and Picasso state is reset after each test.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.Utils;


import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private TB_MainApp mApp;

    @After
    public void resetPicasso() throws Exception {
        AppTesting.forgetPicasso();
    }

    @Before
    public void setUp() {
        // The application Robolectric built from the manifest, cast to the app's own class.
        mApp = (TB_MainApp) RuntimeEnvironment.getApplication();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Names of the services started since the last call. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes what it returns, so each call drains the queue and the
        // next call sees only newer starts.
        for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Runs the service's check as its timer does, the given minutes after the user left the app. */
    private ApplyNotificationService checkAfter(long minutes) {
        // Records a service start time that many minutes in the past. commit() writes at once, so
        // the service sees the value when it runs.
        Utils.getSharedPrefs(mApp).edit()
                .putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis() - minutes * 60000)
                .commit();
        ApplyNotificationService service = Robolectric.setupService(ApplyNotificationService.class);
        // Runs the check the service's timer would run, without waiting for the timer.
        service.new CheckRequiredAppTask().run();
        return service;
    }

    @Test
    public void leavingUnappliedPostsTheApplyNotificationOnceTimeHasPassed() {
        // Stopping the activity after setup counts as leaving the app, which starts the apply
        // service.
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        assertTrue(startedServices().contains(ApplyNotificationService.class.getName()));

        // Three minutes is enough for the check to post the reminder and stop the service.
        ApplyNotificationService service = checkAfter(3);
        assertEquals(1, notifications().size());
        assertEquals(mApp.getString(R.string.notification_activate_title),
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(UiUtils.isShowApplyWallpaperNotification(mApp));
    }

    @Test
    public void applyServiceStopsSilentlyWhenBackOrAppliedAndWaitsOtherwise() throws Exception {
        // stop() followed by start() counts as coming back, so the check stops without posting.
        Robolectric.buildActivity(MainActivity.class).setup().stop().start();
        assertTrue(shadowOf(checkAfter(3)).isStoppedBySelf());

        // Clears the back-in-app flag so the next check reaches its timed branch.
        Utils.getSharedPrefs(mApp).edit().putBoolean("com.timmy.IS_BACK_IN_APP", false).commit();
        // One minute is too early: the service does not stop and keeps its timer running.
        ApplyNotificationService waiting = checkAfter(1);
        assertFalse(shadowOf(waiting).isStoppedBySelf());
        // The waiting service's private timer is cancelled through reflection so it cannot fire
        // later in the test.
        Field timer = ApplyNotificationService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(waiting)).cancel();
        // Once the wallpaper is marked applied, the check stops, and none of the three checks
        // posted anything.
        UiUtils.setApplyWallpaper(mApp);
        assertTrue(shadowOf(checkAfter(3)).isStoppedBySelf());
        assertEquals(0, notifications().size());
    }

    @Test
    public void applyStartsTheRateServiceWhoseNotificationOpensTheMarketOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the services started during setup so the next assertion sees only the rate
        // service.
        startedServices();
        activity.startRateService();
        assertEquals(Arrays.asList(RateNotificationService.class.getName()), startedServices());

        RateNotificationService service = Robolectric.setupService(RateNotificationService.class);
        // The task is an inner class reached by name. Its first declared constructor is assumed to
        // take the enclosing service.
        Class<?> taskClass = Class.forName(RateNotificationService.class.getName() + "$rateTask");
        java.lang.reflect.Constructor<?> ctor = taskClass.getDeclaredConstructors()[0];
        ctor.setAccessible(true);
        ((TimerTask) ctor.newInstance(service)).run();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, notifications().size());

        // Delivers the notification's saved intent to the receiver by hand, as the system would on
        // a tap.
        Intent click = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        new NotificationClickReceiver().onReceive(mApp, click);
        Intent market = shadowOf(mApp).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + mApp.getPackageName(), market.getDataString());

        // A second start does nothing, so the rating prompt is only shown once.
        activity.startRateService();
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void aCrashOpensTheReporterAndCopyFillsTheClipboard() {
        StackOverflowError crash = new StackOverflowError("boom");
        // Calls the app's default handler directly instead of letting the thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Intent reporter = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), reporter.getComponent().getClassName());

        // Built with the intent it was started with, so the activity gets the crash details.
        ExceptionReporterActivity activity = Robolectric.buildActivity(ExceptionReporterActivity.class, reporter).setup().get();
        String trace = ((TextView) activity.findViewById(R.id.stack_trace)).getText().toString();
        assertTrue(trace.startsWith("java.lang.StackOverflowError: boom"));
        activity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(trace, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Stack trace copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }
}
