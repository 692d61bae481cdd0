// Stand-in for the Supersonic network SDK: an interstitial loads for an app key, its show reports open then close.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Supersonic {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private boolean ready;
    private boolean resumed = true;

    Supersonic() {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /** Initializes the interstitial for the app key and the user and loads it. */
    public void initInterstitial(Activity activity, final String appKey, String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is fetched: any app key fills unless it is empty or "null".
                ready = appKey != null && !appKey.isEmpty() && !appKey.equals("null");
                if (listener == null) return;
                if (ready) {
                    listener.onInterstitialReady();
                } else {
                    listener.onInterstitialLoadFailed(new SupersonicError(509, "No ads to show"));
                }
            }
        });
    }

    public void showInterstitial() {
        if (!ready || !resumed) return;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialOpen();
                // Close is posted one second after open on its own, not when the user closes the
                // ad, and onInterstitialClick is never called.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onInterstitialClose();
                    }
                }, 1000);
            }
        });
    }

    public void onResume(Activity activity) {
        resumed = true;
    }

    public void onPause(Activity activity) {
        resumed = false;
    }
}
