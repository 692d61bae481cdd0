/*
 * Shows the stack trace of a Throwable passed in the launching intent and lets the user copy it.
 * onCreate finishes at once if the extra or either layout view is missing. Otherwise it writes the
 * trace into the text view and makes itself the copy button's click listener, so onClick puts the
 * shown text on the system clipboard.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionReporterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value must be a Serializable Throwable, since onCreate casts it to
     * one.
     */
    public static final String EXTRA_EXCEPTION = "exception";

    private TextView mStackTraceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(EXTRA_EXCEPTION)) {
            finish();
        } else {
            setContentView(R.layout.activity_exception_reporter);
            mStackTraceView = (TextView) findViewById(R.id.stack_trace);
            View copyButton = findViewById(R.id.copy_button);
            if (mStackTraceView == null || copyButton == null) {
                finish();
            } else {
                mStackTraceView.setText(getStackTraceString((Throwable) getIntent().getSerializableExtra(EXTRA_EXCEPTION)));
                copyButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Copies whatever the text view currently shows, which is the trace set in onCreate.
        setClipboard((String)mStackTraceView.getText());
        Toast.makeText(this, "Stack trace copied to clipboard.", Toast.LENGTH_SHORT).show();;
    }


    /**
     * printStackTrace writes the full trace, causes included, into the in-memory writer, and the
     * collected text is returned.
     */
    private String getStackTraceString(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

    @SuppressLint("NewApi")
    private void setClipboard(String text) {
        // Before Honeycomb only the older text clipboard exists; newer releases take a ClipData
        // holding a plain-text clip.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
