package com.pelderen.livewallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the Robolectric tests share: one app start per test in one process, and waiting on the main looper. */
public final class AppTesting {

    /**
     * Holds only static helpers; never instantiated.
     */
    private AppTesting() {
    }

    /** BaseApp sets Picasso's singleton at each app start, and the next test's app starts in this process. */
    public static void forgetPicasso() throws Exception {
        // Clearing Picasso's static field lets the next app start set its own instance.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper, letting the settings server and loaders answer, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This gives up to 400 rounds: 20 s of looper time, plus about 2 s of real sleep for
        // background threads.
        for (int i = 0; i < 400 && !check(condition); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // A condition that never held fails the test here.
        assertTrue(check(condition));
    }

    /** Whether the condition holds, an exception counting as no. */
    public static boolean check(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            // For example, a view not yet created throws; that counts as "not yet" while waiting.
            return false;
        }
    }
}
