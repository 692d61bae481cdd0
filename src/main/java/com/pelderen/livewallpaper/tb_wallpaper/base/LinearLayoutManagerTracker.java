/*
 * Polls a LinearLayoutManager every 300 ms and reports each adapter position that stays in view
 * across two polls in a row, through onNewAdapterItemIsVisible. Seen positions are kept as strings
 * and only reported once. When polling stops they are saved in the activity's private preferences,
 * under keys that end in getUniqueHash(). When polling starts they are loaded again if they were
 * saved less than five minutes earlier. The constructor and onResume start polling. onPause stops
 * it, saves the list and calls KinesisFactory.submitAll.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LinearLayoutManagerTracker {
    public static final String _TAG = "GridLayoutFragment";
    protected LinearLayoutManager mLinearLayoutManager;
    private Timer mTimer1;
    private TimerTask mTimerTask;
    /**
     * Built without a Looper argument, so it posts to the thread that constructs the tracker. The
     * TimerTask runs on the Timer's own thread and hands each poll over through this handler.
     */
    private Handler mTimerHandler = new Handler();
    private static final String ITEMSLIST = "viewedItem";
    private static final String ITEMSTIME = "viewedTime";
    private SharedPreferences mSharedPref;
    private ArrayList<String> mViewedItems;

    /**
     * The visible window from the previous poll, which starts as 0..0.
     */
    private int firstVisibleItem = 0, lastVisibleItem = 0;
    private Activity mActivity;

    public LinearLayoutManagerTracker(Activity activity, LinearLayoutManager linearLayoutManager) {
        mActivity = activity;
        mLinearLayoutManager = linearLayoutManager;
        startTimer();
    }

    public void onResume() {
        startTimer();
    }

    public void onPause() {
        stopTimer();
    }

    private void stopTimer() {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
            mTimer1 = null;

            // An empty list saves nothing, so an older stored list and its timestamp stay as they
            // were.
            if (mViewedItems.size() > 0) {
                SharedPreferences.Editor editor = mSharedPref.edit();
                Gson gson = new Gson();
                String json = gson.toJson(mViewedItems);
                editor.putString(ITEMSLIST + getUniqueHash(), json);
                // Stored in seconds to match the 300-second check in startTimer.
                editor.putLong(ITEMSTIME + getUniqueHash(), System.currentTimeMillis() / 1000);
                editor.commit();
                mViewedItems = new ArrayList<>();
            }
            KinesisFactory.submitAll();
        }

        Log.d(_TAG, "stop Timer " + getUniqueHash());
    }

    private void startTimer() {
        if (mActivity == null) {
            return;
        }
        // Keeps repeated onResume calls from creating a second timer.
        if (mTimer1 != null) {
            return;
        }

        mSharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);

        try {
            KinesisFactory.getInstance().disableAutoFlush();
        } catch (Exception e) {
            Log.d(_TAG, e.getMessage());
            // If disableAutoFlush throws, no timer is created, so a later stopTimer saves nothing.
            return;
        }

        // The hash suffix gives each subclass its own stored list and timestamp.
        String storedList = mSharedPref.getString(ITEMSLIST + getUniqueHash(), null);
        Long storedTime = mSharedPref.getLong(ITEMSTIME + getUniqueHash(), 0);
        Long currentTime = System.currentTimeMillis() / 1000;

        // stored items are reused only if they were saved less than five minutes ago
        if (storedList != null && currentTime - storedTime < 60 * 5) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // For example, a list saved at t=1000 s is reused when the tracker restarts at 1200 s,
            // since 200 is under 300. At 1400 s a fresh list is used.
            mViewedItems = gson.fromJson(storedList, type);
        } else {
            Log.d(_TAG, "No stored elements for " + getUniqueHash());
            mViewedItems = new ArrayList<String>();
        }
        Log.d(_TAG, "started Timer " + getUniqueHash());

        mTimer1 = new Timer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLinearLayoutManager != null) {
                            int wfirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                            int wlastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

                            int startItem = 0, endItem = 0;

                            // range covered by both the previous and the current visible window
                            if (wfirstVisibleItem >= firstVisibleItem && wfirstVisibleItem <= lastVisibleItem) {
                                // For example, a previous window of 3..7 and a current one of 5..9
                                // give 5..7.
                                startItem = wfirstVisibleItem;
                                endItem = lastVisibleItem;
                            } else if (wlastVisibleItem >= firstVisibleItem && wlastVisibleItem <= lastVisibleItem) {
                                // For example, a previous window of 5..9 and a current one of 2..6
                                // give 5..6.
                                startItem = firstVisibleItem;
                                endItem = wlastVisibleItem;
                            }
                            // On the first poll the previous window is 0..0 and the current one is
                            // 0..4, which gives 0..0 and is skipped. The next poll, 0..4 against
                            // 0..4, records 0 to 4. Windows that do not overlap record nothing.
                            if (startItem >= 0 && endItem > 0) {
                                for (int i = startItem; i <= endItem; i++) {
                                    // A position is skipped if it is already in the list, so each
                                    // one is reported once until the list is reset.
                                    if (!mViewedItems.contains("" + i)) {
                                        mViewedItems.add("" + i);
                                        onNewAdapterItemIsVisible(i);
                                    }
                                }
                            }
                            // Updated on every poll, even when nothing was recorded.
                            firstVisibleItem = wfirstVisibleItem;
                            lastVisibleItem = wlastVisibleItem;
                        }
                    }
                });
            }
        };
        // The first poll runs after 50 ms, then one every 300 ms.
        mTimer1.schedule(mTimerTask, 50, 300);

    }


    /**
     * Suffix for both preference keys, and it is also written to the log.
     */
    protected abstract String getUniqueHash();


    /**
     * Runs on the handler's thread, once for each position newly added to the list.
     */
    protected abstract void onNewAdapterItemIsVisible(int position);

}
