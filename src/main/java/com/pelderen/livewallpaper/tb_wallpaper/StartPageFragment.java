/*
 * Shows a start page with a smiley loading animation, a banner slot and a continue button, and
 * moves on when the button is pressed or when a countdown ends. The hosting activity gets both
 * outcomes through Listener.onContinueFromStartPage. Once the activity exists, the activity is
 * also asked to load a banner into the banner container. A banner callback can stretch the
 * countdown so that a banner arriving late stays visible for a short time. The countdown timer
 * sits in a static field, so each lifecycle step that ends or restarts the view cancels and clears
 * it first.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class StartPageFragment extends Fragment {

    public static final int SECONDS_LOADING_TIME = 5;
    public static final int SECONDS_WAIT_AFTER_BANNER_LOAD = 2;

    /**
     * Static, so one timer is shared by all instances of this fragment; each place that replaces
     * it cancels the old one, so only one countdown calls the listener.
     */
    private static CountDownTimer mCountDownTimer = null;
    /**
     * Remaining time reported by the last tick; -1 means no tick has happened yet, and in that
     * case onBannerReady leaves the countdown alone.
     */
    private long mMillisUntilFinished = -1;
    private SmileyLoadingView mSmileyLoading;
    private Listener mListener;
    /**
     * Decremented once per tick, starting from 100; staying at 100 means the countdown never
     * ticked, which onViewCreated uses to decide whether to start it.
     */
    private int progress = 100;




    public StartPageFragment() {
        super();
    }

    //TmeBanner implementation methods

    public void onBannerReady() {
        final View view = getView();
        final ViewGroup viewGroup = (ViewGroup) (view != null ? view.findViewById(R.id.banner_container) : null);

        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
            viewGroup.invalidate();
            viewGroup.requestLayout();

            if (mMillisUntilFinished != -1) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(mMillisUntilFinished);
                // With 1500 ms left, toSeconds gives 1, which is below 2, so the countdown is
                // replaced by a fresh 2000 ms one; with 3400 ms left it gives 3, and the countdown
                // runs on unchanged.
                if (seconds < SECONDS_WAIT_AFTER_BANNER_LOAD) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_WAIT_AFTER_BANNER_LOAD));
                    mCountDownTimer.start();
                }
            }
        }
    }

    public void onBannerError() {
        final View view = getView();
        final ViewGroup viewGroup = (ViewGroup) (view != null ? view.findViewById(R.id.banner_container) : null);
        if (viewGroup != null) {
            // INVISIBLE hides the banner slot but keeps its layout space.
            viewGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is optional; without it, neither the button nor the end of the countdown
        // does anything.
        if (getActivity() instanceof Listener) {
            mListener = (Listener) getActivity();
        }

        View view = getView();
        final ViewGroup viewGroup = (ViewGroup) (view != null ? view.findViewById(R.id.banner_container) : null);
        if (viewGroup != null) {
            // The host activity must be a TmeAppCompatActivity, or the cast below fails; the
            // callback holds this fragment only weakly.
            TmeBannerConfig tmeBannerConfig = new TmeBannerConfig()
                     .setLocation("Loader")
                     .setContainer(viewGroup)
                     .setCallback(new BannerCallback(this));
            ((TmeAppCompatActivity)getActivity()).loadBanner(tmeBannerConfig);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_start_page, container, false);
        Button contBtn = (Button) rootView.findViewById(R.id.btn_cont);

        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContinueFromStartPage();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSmileyLoading = (SmileyLoadingView) view.findViewById(R.id.smiley_loading);
        mSmileyLoading.start();

        // Clears any countdown left from an earlier view or another instance before deciding
        // whether to start a new one.
        if (mCountDownTimer !=null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        //countdown has not progressed yet, start it
        if (progress == 100) {
            // At 5 seconds the tick interval is 50 ms, giving about 100 ticks. Once any tick has
            // lowered progress, a recreated view starts no new countdown.
            mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_LOADING_TIME));
            mCountDownTimer.start();
        }
    }

    @Override
    public void onDestroyView() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }            super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels and clears the shared timer and drops the activity reference, so nothing calls
        // the listener after the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mListener = null;
        super.onDestroy();
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }




    /**
     * Holds the fragment through a WeakReference, so pending banner callbacks do not keep it
     * reachable; once it has been collected, both callbacks do nothing.
     */
    static class BannerCallback extends TmeBannerCallback {
        final WeakReference<StartPageFragment> mFragment;

        BannerCallback(StartPageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReady() {
            StartPageFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onBannerReady();
            }
        }

        @Override
        public void onError() {
            StartPageFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onBannerError();
            }
        }
    }

    public interface Listener {
        public void onContinueFromStartPage();
    }

    /**
     * The tick interval is one hundredth of the total, so a 2000 ms run ticks every 20 ms. Each
     * tick records the remaining time and lowers progress, and the end calls the same listener
     * method as the continue button.
     */
    private class StartTimer extends CountDownTimer {

        public StartTimer(long millisInFuture) {
            super(millisInFuture, millisInFuture / 100L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            progress--;
            mMillisUntilFinished = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            if (mListener != null) {
                mListener.onContinueFromStartPage();
            }
        }
    }
}
