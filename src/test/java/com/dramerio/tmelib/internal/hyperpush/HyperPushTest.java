/*
 * Robolectric tests of the hyper-push schedule and of the loading dialog. A settings server
 * started once for the class answers each test's app start, and the schedule it returns leaves one
 * exact android-job request under JOB_TAG. The helpers poll the main looper until that request
 * exists, run it the way the platform job service would, and then read the posted notifications by
 * item id. shown() replaces the schedule with a single item, so each condition can be checked
 * alone. The dialog tests pause the Choreographer, so animation frames advance only when the
 * looper's clock is idled forward.
 */
package com.dramerio.tmelib.internal.hyperpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dramerio.settingsserver.SettingsServer;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.internal.hyperpush.loading.LoadingDialogFragment;
import com.dramerio.tmelib.internal.tracking.EventTracker;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.gson.JsonParser;
import com.pelderen.livewallpaper.AppTesting;
import com.squareup.picasso.Picasso;

import net.vrallev.android.cat.instance.CatSimple;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HyperPushTest {
    /**
     * Static, so one server serves every test in the class and is stopped once after the last of
     * them.
     */
    private static SettingsServer server;

    // started before the application, whose TmeLib.initialize fetches the settings and hands on their schedule
    @BeforeClass
    public static void startServer() {
        server = SettingsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // android-job's JobManager outlives the test: drop the requests an earlier one left
    @Before
    public void clearJobs() {
        JobManager.instance().cancelAll();
    }

    // BaseApp sets Picasso's singleton at each app start, and the next test's app starts in this process
    @After
    public void resetPicasso() throws Exception {
        AppTesting.forgetPicasso();
    }

    /**
     * Robolectric's application for the current test; a new one is created for each test.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only requests tagged JOB_TAG count, so jobs scheduled by other parts of the app don't affect
     * the assertions.
     */
    private static Set<JobRequest> jobs() {
        return JobManager.instance().getAllJobRequestsForTag(HyperPushManager.JOB_TAG);
    }

    /** Lets the settings request answer, so the stand-in's schedule is taken. */
    private static JobRequest scheduled() throws InterruptedException {
        // The server answers in real time, so the loop sleeps between idles and gives up after 200
        // rounds of 10 ms, about 2 s of sleep in all.
        for (int i = 0; i < 200 && jobs().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one request must be pending, so a second request left by rescheduling makes this
        // fail.
        assertEquals(1, jobs().size());
        return jobs().iterator().next();
    }

    /** Runs the scheduled job as android-job's PlatformJobService does. */
    private static void runJob() throws InterruptedException {
        JobRequest request = scheduled();
        // executeJobRequest runs the job for this request id with the service as its context, and
        // the idle after it runs whatever the job posted to the main thread.
        new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new CatSimple("test"), request.getJobId())
                .executeJobRequest(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The shadow package manager lists this package in later lookups, which the package
        // conditions read.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Whether the one item with these conditions is shown when its job runs. */
    private static boolean shown(String conditions) throws InterruptedException {
        // Every call uses item id 7, so the previous call's notification is cleared to keep it
        // from counting for this one.
        notifications().cancelAll();
        // The item has a delay of 1 and a bare notification, so only its conditions decide whether
        // it posts; runJob then runs the single request this schedule leaves.
        HyperPushManager.getInstance().setSchedule(app(), new JsonParser().parse("{\"initial-delay\": 5, \"items\": [{\"id\": 7,"
                + " \"delay\": 1, \"notification\": {\"title-text\": \"T\"}, \"conditions\": " + conditions + "}]}"));
        runJob();
        return shadowOf(notifications()).getNotification(7) != null;
    }

    @Test
    public void initializingSchedulesTheJob() throws Exception {
        // The delay comes from the server's settings: 3,600,000 ms is one hour.
        JobRequest request = scheduled();
        assertTrue(request.isExact());
        assertEquals(3_600_000L, request.getStartMs());
    }

    @Test
    public void runningTheJobPostsTheFirstItemAndSchedulesTheNext() throws Exception {
        // The first run posts item 1 only; item 2 waits for the next request, 86,400,000 ms (one
        // day) later.
        runJob();
        Notification first = shadowOf(notifications()).getNotification(1);
        assertEquals("Your theme needs Redraw Keyboard", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=com.redraw.keyboard",
                shadowOf(first.contentIntent).getSavedIntent().getDataString());
        assertNull(shadowOf(notifications()).getNotification(2));
        assertEquals(86_400_000L, scheduled().getStartMs());

        runJob();
        assertNotNull(shadowOf(notifications()).getNotification(2));
        // After the last item the job leaves no request behind.
        assertTrue(jobs().isEmpty());
    }

    @Test
    public void aJobRunInANewProcessBeforeTheSettingsAnswerPostsTheStoredNextItem() throws Exception {
        scheduled();
        // Clearing the manager's static singleton by reflection makes the next getInstance build
        // fresh state, as a new process would.
        Field instance = HyperPushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // as in a new process, whose app starts while the server has not answered yet
        // The re-initialized app asks a path the server doesn't answer, so when the job runs it
        // has only what was stored before; the finally block points later tests back at the real
        // settings.
        System.setProperty(SettingsServer.URL_PROPERTY, server.url("/not-answering-yet"));
        try {
            TmeLib.initialize((Application) app(), TmeLib.getConfig());
            runJob();
        } finally {
            System.setProperty(SettingsServer.URL_PROPERTY, server.url("/settings"));
        }
        // Item 1 still posts and item 2 is still set a day later, so the position in the schedule
        // survived without the settings.
        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertEquals(86_400_000L, scheduled().getStartMs());
    }

    @Test
    public void itemWhosePackageConditionFailsIsSkipped() throws Exception {
        // With the keyboard installed, item 1's package condition fails, and the same run goes on
        // to post item 2.
        install("com.redraw.keyboard");
        runJob();
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(shadowOf(notifications()).getNotification(2));
    }

    @Test
    public void expiredItemIsSkipped() throws Exception {
        // Lets the fetched schedule land first, so it can't overwrite the one shown() sets.
        scheduled();
        // A past expiration hides the item and a far-off one keeps it.
        assertFalse(shown("{\"expiration\": \"2001-01-01\"}"));
        assertTrue(shown("{\"expiration\": \"2999-01-01\"}"));
    }

    @Test
    public void loadingDialogWithAutoDismissFinishesAndGoesAway() {
        ShadowChoreographer.setPaused(true); // frames on the looper's clock (the dots animate endlessly)
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] finished = {false};
        // Arguments are a 1,000 ms maximum load time and auto-dismiss on.
        LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(1_000L, true);
        dialog.setFinishListener(new LoadingDialogFragment.LoadingFinishListener() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "loading");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());

        // progress runs to 100 in the max load time (1 s): in steps, as each idle runs one tick of it
        for (int millis = 0; millis < 1_200; millis += 10) {
            // Finishing before 900 ms fails the test; running to 1,200 ms gives the last ticks 200
            // ms past the maximum.
            assertFalse(millis < 900 && finished[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(finished[0]);
        // With auto-dismiss, finishing also removes the fragment.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void loadingDialogCancelledByTheUserGoesAwayAndItsDotsStop() {
        ShadowChoreographer.setPaused(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadingDialogFragment dialog = LoadingDialogFragment.newDefault();
        dialog.show(activity.getSupportFragmentManager(), "loading");
        activity.getSupportFragmentManager().executePendingTransactions();
        // The dot is looked up before the cancel, while the dialog still holds it.
        View dot = dialog.getDialog().findViewById(R.id.dot1);
        dialog.getDialog().cancel(); // as a back press does
        // 1,500 ms of looper time gives any dot round already running the time to end.
        for (int millis = 0; millis < 1_500; millis += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertFalse(dialog.isAdded());
        assertEquals(0f, dot.getTranslationY(), 0f); // the dots rest where their last round ended
    }

    @Test
    public void packageConditions() throws Exception {
        scheduled();
        install("com.example.present");
        // Each list is tried once with a present and once with an absent package, so both the
        // passing and the failing outcome of each list is covered.
        assertTrue(shown("{\"packages\": {\"installed\": [\"com.example.present\"]}}"));
        assertFalse(shown("{\"packages\": {\"installed\": [\"com.example.absent\"]}}"));
        assertTrue(shown("{\"packages\": {\"not-installed\": [\"com.example.absent\"]}}"));
        assertFalse(shown("{\"packages\": {\"not-installed\": [\"com.example.present\"]}}"));
    }

    @Test
    public void eventConditions() throws Exception {
        scheduled();
        // Records "opened", while "never" is never tracked, so each list has one event that was
        // performed and one that was not.
        EventTracker.trackEvent(app(), "opened");
        assertTrue(shown("{\"events\": {\"performed\": [\"opened\"]}}"));
        assertFalse(shown("{\"events\": {\"performed\": [\"never\"]}}"));
        assertTrue(shown("{\"events\": {\"not-performed\": [\"never\"]}}"));
        assertFalse(shown("{\"events\": {\"not-performed\": [\"opened\"]}}"));
    }
}
