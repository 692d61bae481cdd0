/*
 * Tracks which adapter positions of a scrolling list stay on screen, reports each newly seen
 * position once to the subclass, and keeps the seen set in activity preferences between visible
 * spells. Lifecycle and visibility callbacks start a repeating timer, whose ticks run on the
 * handler's thread and compare the layout manager's current visible window with the one from the
 * previous tick. Stopping saves the seen positions under a key suffixed by getUniqueHash, together
 * with a seconds timestamp, and then submits the analytics queue. The next start reloads that list
 * only if it was saved under five minutes earlier.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GridLayoutFragment extends Fragment {
    public static final String _TAG = "GridLayoutFragment";
    /**
     * Must be set by the subclass; while it is null, ticks do nothing and no positions are
     * reported.
     */
    protected LinearLayoutManager gridLayoutManager;
    private Timer mTimer1;
    private TimerTask mTimerTask;
    /**
     * Created when the fragment is constructed, so ticks run on that thread's looper rather than
     * on the timer thread.
     */
    private Handler mTimerHandler = new Handler();
    private static final String ITEMSLIST = "viewedItem";
    private static final String ITEMSTIME = "viewedTime";
    private SharedPreferences sharedPref;
    /**
     * Positions stored as strings so the list serializes with Gson; contains keeps each position
     * at most once.
     */
    private ArrayList<String> viewedItems;

    /**
     * Visible window seen on the previous tick; it starts at 0..0, so the first tick never reports
     * anything.
     */
    private int firstVisibleItem = 0, lastVisibleItem = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // startTimer returns early while the fragment is not visible or a timer already runs, so
        // calling it from several callbacks cannot stack timers.
        startTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTimer();
    }

    private void stopTimer() {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
            mTimer1 = null;

            // viewedItems is set whenever mTimer1 is non-null, because startTimer creates the
            // timer only after filling the list.
            if (viewedItems.size() > 0) {
                SharedPreferences.Editor editor = sharedPref.edit();
                Gson gson = new Gson();
                String json = gson.toJson(viewedItems);
                editor.putString(ITEMSLIST + getUniqueHash(), json);
                // Seconds, matching the five-minute check in startTimer.
                editor.putLong(ITEMSTIME + getUniqueHash(), System.currentTimeMillis() / 1000);
                editor.commit();
                viewedItems = new ArrayList<>();
            }
            KinesisFactory.submitAll();
        }

        Log.d(_TAG, "stop Timer " + getUniqueHash());
    }

    private void startTimer() {
        // Skips the start when already running, when detached (no activity for preferences), or
        // when hidden.
        if (mTimer1 != null || getActivity() == null || !getUserVisibleHint()) {
            return;
        }

        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        try {
            KinesisFactory.getInstance().disableAutoFlush();
        } catch (Exception e) {
            Log.d(_TAG, e.getMessage());
            // If auto flush cannot be disabled, no timer starts and the fragment tracks nothing.
            return;
        }

        String storedList = sharedPref.getString(ITEMSLIST + getUniqueHash(), null);
        Long storedTime = sharedPref.getLong(ITEMSTIME + getUniqueHash(), 0);
        Long currentTime = System.currentTimeMillis() / 1000;

        // stored items are reused only if they were saved less than five minutes ago
        if (storedList != null && currentTime - storedTime < 60 * 5) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            viewedItems = gson.fromJson(storedList, type);
        } else {
            Log.d(_TAG, "No stored elements for " + getUniqueHash());
            viewedItems = new ArrayList<String>();
        }
        Log.d(_TAG, "started Timer " + getUniqueHash());

        mTimer1 = new Timer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridLayoutManager != null) {
                            int wfirstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                            int wlastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                            int startItem = 0, endItem = 0;

                            // range covered by both the previous and the current visible window
                            if (wfirstVisibleItem >= firstVisibleItem && wfirstVisibleItem <= lastVisibleItem) {
                                startItem = wfirstVisibleItem;
                                endItem = Math.min(lastVisibleItem, wlastVisibleItem);
                            } else if (wlastVisibleItem >= firstVisibleItem && wlastVisibleItem <= lastVisibleItem) {
                                startItem = firstVisibleItem;
                                endItem = wlastVisibleItem;
                            }
                            // Rejects windows with a negative start, such as when the layout
                            // manager reports no position, and a range ending at 0.
                            if (startItem >= 0 && endItem > 0) {
                                for (int i = startItem; i <= endItem; i++) {
                                    if (!viewedItems.contains("" + i)) {
                                        viewedItems.add("" + i);
                                        onNewAdapterItemIsVisible(i);
                                    }
                                }
                            }
                            firstVisibleItem = wfirstVisibleItem;
                            lastVisibleItem = wlastVisibleItem;
                        }
                    }
                });
            }
        };
        // First tick after 50 ms, then every 300 ms.
        mTimer1.schedule(mTimerTask, 50, 300);

    }


    /**
     * Suffix for both preference keys, so each subclass instance keeps its own saved list.
     */
    protected abstract String getUniqueHash();


    /**
     * Called on the handler's thread, once per position per loaded or fresh list.
     */
    protected abstract void onNewAdapterItemIsVisible(int position);

}
