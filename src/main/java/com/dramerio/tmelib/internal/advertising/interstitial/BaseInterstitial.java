/*
 * Base for one interstitial ad slot: subclasses implement load and call the protected onAd* hooks,
 * while this class keeps the load state, times each show and forwards events. show records the
 * show, stamps the start time and, 200 ms later on the main thread, tells the state listener and
 * the caller's callback. A close clears the loaded flag and reports to the listener. It then posts
 * the dismissal to the callback and the events listener, and starts the next load. The loaded
 * flag, not state, decides isLoaded.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

public abstract class BaseInterstitial {

    /**
     * Nothing in this class sets loading or closed; it sets invalid at construction and on
     * failure, and loaded on success.
     */
    public enum AdState {
        loading,
        loaded,
        invalid,
        closed
    }
    /**
     * Counts reload attempts made by retry; reset to zero on each successful load.
     */
    protected int showAttempts = 0;
    private final InterstitialStateListener listener;
    protected final TmeAppCompatActivity activity;
    protected String name;
    protected AdState state;
    private boolean loaded;
    /**
     * Bound to the main looper, so show and dismissal callbacks run on the main thread whatever
     * thread reports the ad event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long showStartTime;
    /**
     * Zero means no click since the current show started; markClosed relies on this to choose
     * which event to report.
     */
    private long clickTime;
    /**
     * Callback of the show in progress; notifyDismissed takes it and clears it, so it hears of a
     * given close once.
     */
    private TmeInterstitialCallback callback;
    private Context context = null;
    private String unitId;
    private String placement;
    private boolean showing;
    private final TmeAdvertisingEventsListener eventsListener;
    private AdvertisingManager advertising;

    public BaseInterstitial(String source, String unitId, InterstitialStateListener listener, TmeAppCompatActivity activity, TmeAdvertisingEventsListener eventsListener) {
        Log.d("TMEInterstitial",String.format("( %20s ) <init>", source));
        this.name = source;
        this.unitId = unitId;
        this.listener = listener;
        this.activity = activity;
        this.state = AdState.invalid;
        this.loaded = false;
        this.eventsListener = eventsListener;
        advertising = AdvertisingManager.getInstance();
    }

    public abstract void load();

    public void show(String placement, TmeInterstitialCallback callback) {
        log("show");
        advertising.recordShow();
        showing = true;
        this.placement = placement;
        clickTime = 0;
        showStartTime = System.currentTimeMillis();
        scheduleShow(placement, callback);
    }

    protected void onResume() {
        Log.d("TMEInterstitial",String.format("( %20s ) resume",name));

    }

    public void onPause() {
        Log.d("TMEInterstitial",String.format("( %20s ) pause", name));
    }

    public void onDestroy() {

    }

    protected void onAdLoaded() {
        log("onAdLoaded");
        state = AdState.loaded;
        markLoaded();
    }

    protected void onAdClosed() {
        log("onAdClosed");
        markClosed();
        // Starts the next load right after a close so the slot can be shown again.
        load();

    }

    protected void onAdFailedToLoad(AdError error) {
        log("onAdFailedToLoad errorCode = " + error);
        // invalid makes isIdle true, so the manager may call load again for this ad.
        state = AdState.invalid;
        log(error.getMessage());
        if(listener != null) {
            listener.onFailedToLoad(getName(), state.toString());
        }
    }

    /**
     * Allows one reload between successful loads: from 0 the first call raises showAttempts to 1
     * and loads, and later calls do nothing until markLoaded resets it.
     */
    public void retry(int errorCode) {
        if (showAttempts < 1) {
            showAttempts++;
            load();
        }
    }

    protected void onAdClicked() {
        advertising.recordClick();
        long now = System.currentTimeMillis();
        long durationMillis = now - showStartTime;
        clickTime = now;
        eventsListener.onInterstitialClicked(activity, placement, name, durationMillis);
        Log.d("DEVELOPER", "adClick" + name + " / " + placement);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isIdle() {
        return state == AdState.invalid;
    }

    public boolean isLoading() {
        return state == AdState.loading;
    }

    public String getStateName() {
        return state.toString();
    }

    private void markLoaded() {
        loaded = true;
        showAttempts = 0;
        if (listener != null) {
            listener.onLoaded(name);
        }
    }

    private void markClosed() {
        showing = false;
        // Clears only the flag and leaves state as it was, so after a close isLoaded is false
        // while isIdle stays false until a failure or the subclass changes state.
        loaded = false;
        if (listener != null) {
            listener.onClosed(name, placement);
        }
        long now = System.currentTimeMillis();
        long durationMillis = now - showStartTime;
        // Example: show at 1000 ms, click at 4000, close at 9000 gives durationMillis 8000 and
        // replyTime 5000; with no click replyTime is 0.
        long replyTime = clickTime == 0 ? 0 : now - clickTime;
        showStartTime = 0;
        clickTime = 0;
        notifyDismissed(durationMillis, replyTime);
    }

    protected void log(String log) {
        Log.d("TMEInterstitial " + name, log);
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }

    private void scheduleShow(final String placement, final TmeInterstitialCallback callback) {
        this.callback = callback;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow(getName(), placement);
                }
                if (callback != null) {
                    callback.onShow();
                }
            }
        }, 200);
    }

    private void notifyDismissed(final long durationMillis, final long replyTime) {
        // Taken before posting and cleared at once, so the runnable keeps this show's callback
        // even if a new show sets another.
        final TmeInterstitialCallback pending = callback;
        callback = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pending != null) {
                    pending.onDismissed();
                    pending.onClosed();
                }

                // A click during the show turns the report into a return-after-click event with
                // the time since the click; otherwise the whole show duration is reported as a
                // dismissal.
                if (replyTime > 0) {
                    eventsListener.onInterstitialReturnedAfterClick(activity, placement, BaseInterstitial.this.name, replyTime);
                } else {
                    eventsListener.onInterstitialDismissed(activity, placement, BaseInterstitial.this.name, durationMillis);
                }
            }
        });
    }
}
