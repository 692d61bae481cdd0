/*
 * Robolectric tests of event recording through Analytics.tagEvent and KinesisFactory, and of the
 * item-visibility tracker. setUp runs AsyncTasks inline and creates a fresh KinesisFactory for
 * each test's app. Records are read back from disk: pending() returns the record files under
 * "records", sorted by name, and submitted() returns the lines of submitted.log. With auto-flush
 * on, the third event causes a submit, so tests count files before and after it. The last two
 * tests cover the package-added receiver for cross-promo installs and LinearLayoutManagerTracker's
 * rule of reporting each item once.
 */
package com.dramerio.tmelib.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import com.amazonaws.regions.Regions;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.TB_MainApp;
import com.pelderen.livewallpaper.tb_wallpaper.base.LinearLayoutManagerTracker;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private TB_MainApp mApp;
    private File mDir;

    @After
    public void tearDown() throws Exception {
        AppTesting.forgetPicasso();
        KinesisFactory.instance = null; // the next test's app makes its own
    }

    @Before
    public void setUp() {
        mApp = (TB_MainApp) RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread, so records are already on disk when tagEvent
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // one factory per process in the app; here one per test's app, as BaseApp creates it
        KinesisFactory.instance = null;
        KinesisFactory.initialize(mApp, mApp.getString(R.string.aws_cognito_id), Regions.US_EAST_1);
        // The directory KinesisFactory writes into; getDir creates it if it is absent.
        mDir = mApp.getDir("tmelib_KinesisFactory", Context.MODE_PRIVATE);
    }

    private List<String> pending() throws Exception {
        File[] files = new File(mDir, "records").listFiles();
        // Sorted by name, so the returned list has a fixed order.
        Arrays.sort(files);
        List<String> records = new ArrayList<>();
        for (File f : files) records.add(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return records;
    }

    private List<String> submitted() throws Exception {
        File log = new File(mDir, "submitted.log");
        // A missing log counts as nothing submitted.
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }

    @Test
    public void threeTaggedEventsAreRecordedWithAppAndDeviceAndSubmitted() throws Exception {
        Analytics.tagEvent(Analytics.Event.OPEN_APP);
        Analytics.tagEvent(Analytics.Event.CLICK_KEY, new Analytics.ParamValue(Analytics.Param.NAME, "k1"));
        Analytics.tagEvent(Analytics.Event.APPLY_WALLPAPER);

        // The third event triggered a submit, so all three records moved out of pending.
        assertEquals(0, pending().size());
        List<String> lines = submitted();
        assertEquals(3, lines.size());
        JSONObject record = new JSONObject(lines.get(1).substring("tme-user-events\t".length()));
        assertEquals("ClickKey", record.getString("name"));
        assertEquals("k1", record.getJSONObject("attributes").getString("Name"));
        assertEquals(mApp.getPackageName(), record.getJSONObject("app").getString("package"));
        assertEquals("ANDROID", record.getJSONObject("device").getJSONObject("platform").getString("name"));
        // Events are also appended to the localytics_events file. ClickKey is the second-to-last
        // line there because APPLY_WALLPAPER was tagged after it.
        List<String> localytics = Files.readAllLines(new File(mApp.getFilesDir(), "localytics_events").toPath());
        assertEquals("ClickKey", new JSONObject(localytics.get(localytics.size() - 2)).getString("event"));
    }

    @Test
    public void recorderIsFlushedEveryThirdEventUnlessAutoFlushIsOff() throws Exception {
        for (int i = 0; i < 5; i++) Analytics.tagEvent(Analytics.Event.OPEN_APP);
        // Of five events, the third submitted three records, and events four and five stay
        // pending.
        assertEquals(3, submitted().size());
        assertEquals(2, pending().size());

        // With auto-flush off, the sixth event stays pending even though it is the third pending
        // record. submitAll then moves all three, for 3+3 submitted lines.
        KinesisFactory.getInstance().disableAutoFlush();
        Analytics.tagEvent(Analytics.Event.OPEN_APP);
        assertEquals(3, pending().size());
        KinesisFactory.submitAll();
        assertEquals(0, pending().size());
        assertEquals(6, submitted().size());
    }

    // on a 12-hour clock the time is 12 hours off in the GMT hours 0 and 13-23
    @Test
    public void eventTimeIsTheGmtTimeOfRecording() throws Exception {
        KinesisFactory.getInstance().disableAutoFlush();
        Analytics.tagEvent(Analytics.Event.OPEN_APP);
        String time = new JSONObject(pending().get(0)).getString("time");
        // "Z" reads a numeric offset such as +0000; the parsed time must be within a minute of
        // now.
        long recorded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(time).getTime();
        assertTrue(time, Math.abs(new Date().getTime() - recorded) < 60_000);
    }

    /** Delivers the broadcast to the receivers the manifest declares for it, as the system does. */
    private void packageAdded(String pkg) throws Exception {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must declare exactly one receiver for package-added.
        assertEquals(1, receivers.size());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(mApp, intent);
        }
    }

    @Test
    public void installOfTheRedirectedPackageRecordsInstallCrossPromo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PromotedThemesResponse theme = new PromotedThemesResponse();
        theme.package_name = "com.example.promoted";
        theme.preview_image = "http://127.0.0.1/preview.png";
        theme.install_url = "market://details?id=com.example.promoted";
        // The fragment is shown with source "Store" and position 2, and the record's attributes
        // below carry both back.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PromotedFragment.newInstance(theme, "Store", 2)).commitNow();
        // Tapping download is what links a later install of com.example.promoted to this theme.
        activity.findViewById(R.id.download_theme_btn).performClick();
        // Clears what the click recorded, so pending counts only what the installs add.
        KinesisFactory.submitAll();

        // An install of an unrelated package records nothing; only the promoted package adds a
        // record.
        packageAdded("com.example.other");
        assertEquals(0, pending().size());
        packageAdded("com.example.promoted");
        assertEquals(1, pending().size());
        JSONObject record = new JSONObject(pending().get(0));
        assertEquals("InstallCrossPromo", record.getString("name"));
        JSONObject attributes = record.getJSONObject("attributes");
        assertEquals("com.example.promoted", attributes.getString("pkg"));
        assertEquals("Store", attributes.getString("Source"));
        assertEquals("2", attributes.getString("pos"));
    }

    @Test
    public void trackerReportsEachItemOnceWhenSeenInTwoConsecutiveWindows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] window = new int[2];
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public int findFirstVisibleItemPosition() {
                return window[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return window[1];
            }
        };
        final List<Integer> seen = new ArrayList<>();
        LinearLayoutManagerTracker tracker = new LinearLayoutManagerTracker(activity, layoutManager) {
            @Override
            protected String getUniqueHash() {
                return "test";
            }

            @Override
            protected void onNewAdapterItemIsVisible(int position) {
                seen.add(position);
            }
        };
        // The idle lets work posted by the pause finish before the task is read by reflection.
        tracker.onPause(); // the test ticks the tracker's task itself
        shadowOf(Looper.getMainLooper()).idle();
        Field taskField = LinearLayoutManagerTracker.class.getDeclaredField("mTimerTask");
        taskField.setAccessible(true);
        TimerTask tick = (TimerTask) taskField.get(tracker);

        // An item is reported once it is in the window on two ticks in a row. {0,3} twice reports
        // 0-3; {2,6} twice adds 4-6; {10,12} twice adds 10-12. {1,4} then {3,11} share only 3-4,
        // which were already reported, so nothing new is reported.
        int[][] windows = {{0, 3}, {0, 3}, {2, 6}, {2, 6}, {10, 12}, {10, 12}, {1, 4}, {3, 11}};
        for (int[] w : windows) {
            window[0] = w[0];
            window[1] = w[1];
            tick.run();
            // Idling after each tick lets any work the task posted to the main looper finish
            // before the window changes.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 10, 11, 12), seen);
    }
}
