package com.pelderen.livewallpaper.tb_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.settingsserver.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: boots the app in Robolectric, its host here, as Android would (TB_MainApp, then MainActivity)
 * with the settings server stand-in on this machine, runs the main looper through the start page into the customize
 * pager and prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so it is stopped even when the start fails.
        SettingsServer server = SettingsServer.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            print("Start page", activity);

            // the start page counts down to the pager; the store items come from the settings server
            for (int i = 0; i < 400 && !shows(activity, "Step 1", 4); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
            print("Customize pager", activity);
        } finally {
            server.stop();
        }
    }

    /**
     * True only when more than the given number of texts are visible and one of them contains the
     * title.
     */
    private static boolean shows(Activity activity, String title, int texts) {
        List<String> shown = visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
        return shown.size() > texts && shown.toString().contains(title);
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + " ==");
        for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so none of its texts are collected.
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
