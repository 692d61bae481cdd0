/*
 * Full-screen dialog telling the user there is no connection, which the back key cannot close.
 * show wires a Retry button that swaps itself for a loading animation for REFRESH_PERIOD_MS and
 * then swaps back, and it fills the message with clickable words that open Wi-Fi or mobile-data
 * settings. The message text depends on whether the device reports a mobile network at all.
 * dismiss cancels a pending retry timer so its finish callback does not run after the dialog is
 * gone.
 */
package com.pelderen.livewallpaper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.redraw.keyboard.theme.purpleglitter.R;

public class ConnectionFailedDialog extends Dialog {
    protected Button mRetry;
    protected TextView mText;
    protected SmileyLoadingView mSmileyLoading;
    protected CountDownTimer mRefreshTimer;

    /**
     * Used as both duration and tick interval, so the timer matters only for its onFinish after
     * five seconds.
     */
    protected final static int REFRESH_PERIOD_MS = 5000;


    public ConnectionFailedDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_failed_dialog);

        mRetry = (Button)findViewById(R.id.retry);
        mSmileyLoading = (SmileyLoadingView)findViewById(R.id.smiley_loading);
        mText = (TextView)findViewById(R.id.text);
    }

    /**
     * True whenever the system returns info for the mobile network type, connected or not; a
     * device without mobile networking gets null and the Wi-Fi-only label.
     */
    protected boolean hasDataConnection() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ni != null;
    }



    /**
     * Tries a settings screen by explicit component name; if no such activity exists on the
     * device, it falls back to the data roaming settings screen.
     */
    protected void openDataConnection() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        // Starts the screen in a new task and clears any activities above an existing instance of
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            getContext().startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
    }

    protected void openWifiConnection() {
        getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }


    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views are found before they are used
        // below.
        super.show();
        mSmileyLoading.setVisibility(View.GONE);
        mRetry.setVisibility(View.VISIBLE);
        // A tap shows the loading animation for REFRESH_PERIOD_MS and then restores the button;
        // nothing in this listener checks the connection.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRetry.setVisibility(View.GONE);
                mSmileyLoading.setVisibility(View.VISIBLE);
                mSmileyLoading.start();
                mRefreshTimer = new CountDownTimer(REFRESH_PERIOD_MS, REFRESH_PERIOD_MS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        mSmileyLoading.stop();
                        mSmileyLoading.setVisibility(View.GONE);
                        mRetry.setVisibility(View.VISIBLE);
                        // Cleared so that dismiss does not cancel a timer that has already
                        // finished.
                        mRefreshTimer = null;
                    }
                };
                mRefreshTimer.start();
            }
        });

        String connectionLabel = getContext().getString(hasDataConnection() ? R.string.connection_retry : R.string.connection_retry_wifi_only);
        SpannableString styledString = new SpannableString(connectionLabel);


        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWifiConnection();
            }
        };

        // The word is looked up inside the chosen label; if the label lacks it, indexOf gives -1
        // and no span is added.
        String span = getContext().getString(R.string.connection_retry_wifi_word);
        int start = connectionLabel.indexOf(span);
        if(start != -1)
            styledString.setSpan(clickableSpan, start, start+span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openDataConnection();
            }
        };
        span = getContext().getString(R.string.connection_retry_data_word);
        start = connectionLabel.indexOf(span);
        if(start != -1)
            styledString.setSpan(clickableSpan, start, start+span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mText.setText(styledString);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
        mText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling keeps onFinish from touching the views after dismissal; the null check covers
        // dismissal when no retry is running.
        if(mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Do nothing! Don't let the user cancel or dismiss the dialog
    }
}
