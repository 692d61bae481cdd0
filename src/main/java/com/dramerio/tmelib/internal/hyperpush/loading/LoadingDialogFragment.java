/*
 * Shows a full-screen loading dialog whose wave view fills from 0 to 100 over a set time while
 * three dots bounce. A ProgressTicker posted on the handler in onCreate draws the wave and
 * advances progress every 50 ms, or every 1 ms after enableFastProgress. When progress reaches
 * 100, the ticker optionally dismisses the dialog and calls the finish listener. onDetach drops
 * pending ticks, and both cancel and dismiss report to the dismiss listener.
 */
package com.dramerio.tmelib.internal.hyperpush.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.john.waveview.WaveView;
import com.dramerio.tmelib.R;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialogFragment extends DialogFragment {

    private final Handler handler = new Handler();
    private final ProgressTicker progressTicker = new ProgressTicker();

    private WaveView waveView;

    private float progress;
    private float progressStep;

    private boolean autoDismiss;
    
    private boolean fastProgress;

    private LoadingFinishListener finishListener;
    private DismissListener dismissListener;

    public static LoadingDialogFragment newDefault() {
        // Two seconds without auto-dismiss, which at one tick per 50 ms is 40 steps of 2.5.
        return newInstance(2_000L, false);
    }

    public static LoadingDialogFragment newInstance(long maxLoadTimeMillis, boolean autoDismiss) {
        Bundle arguments = new Bundle();
        arguments.putLong("max-load-time-millis", maxLoadTimeMillis);
        arguments.putBoolean("auto-dismiss", autoDismiss);

        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.setArguments(arguments);

        return loadingDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        long maxLoadTimeMillis = getArguments().getLong("max-load-time-millis");
        // Sets the step per 50 ms tick so progress reaches 100 at maxLoadTimeMillis: 2000 ms gives
        // 2000 / 50 = 40 ticks and 100 / 40 = 2.5 per tick. A zero time gives an infinite step, so
        // the first tick finishes.
        progressStep = 100f / (maxLoadTimeMillis / 50f);
        autoDismiss = getArguments().getBoolean("auto-dismiss");

        // Ticking starts when the fragment is created.
        handler.post(progressTicker);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = new android.app.Dialog(getContext(), R.style.TME_FullScreenDialogTheme);
        dialog.setContentView(R.layout.tme_fragment_loading_dialog);
        
        waveView = (WaveView) dialog.findViewById(R.id.wave_view);

        animateDots(dialog);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops any queued tick, which ends the loop so no listener is called from it afterwards.
        handler.removeCallbacks(progressTicker);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports to the same listener as dismissing.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void enableFastProgress() {
        fastProgress = true;
    }
    
    public void setFinishListener(LoadingFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void animateDots(android.app.Dialog dialog) {
        final List<View> dots = new ArrayList<>();
        dots.add(dialog.findViewById(R.id.dot1));
        dots.add(dialog.findViewById(R.id.dot2));
        dots.add(dialog.findViewById(R.id.dot3));

        int delay = 0;
        for (View dot : dots) {
            final AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAdded()) return; // the dialog is gone: its dots stop
                    // Restarts with no delay. Every dot loops on the same 900 ms cycle, so the
                    // stagger from the first start carries over.
                    animatorSet.setStartDelay(0);
                    animatorSet.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            ObjectAnimator upAnimator = ObjectAnimator.ofFloat(dot, "translationY", -24f);
            ObjectAnimator downAnimator = ObjectAnimator.ofFloat(dot, "translationY", 0f);
            animatorSet.playSequentially(upAnimator, downAnimator);
            // The duration applies to each child animator, so one bounce is 450 ms up plus 450 ms
            // down.
            animatorSet.setDuration(450);
            // The dots start 0, 150 and 300 ms apart, which makes the bounce travel across them.
            animatorSet.setStartDelay(delay);
            animatorSet.start();
            delay += 150;
        }
    }

    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            // Draws before advancing, so the last drawn value stays below 100: with step 2.5 it is
            // 97.
            waveView.setProgress((int) progress);
            progress += progressStep;
            if (progress < 100f) {

                long delay = 50L;
                
                // Fast mode keeps the step and only shortens the wait, so the same 40 ticks finish
                // in roughly 40 ms.
                if (fastProgress) {
                    delay = 1L;
                }

                handler.postDelayed(progressTicker, delay);
            } else {
                
                // Dismissing also reaches the dismiss listener through onDismiss.
                if (autoDismiss) {
                    dismiss();
                }

                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }
    }

    public interface LoadingFinishListener {
        void onFinished();
    }

    public interface DismissListener {
        void onDismissed();
    }
}
