/*
 * Application subclass that sets up process-wide services. attachBaseContext runs before onCreate
 * and loads multidex, the native library and the image cache. onCreate then stores a static
 * context, installs a chained crash handler that opens a report screen, sets the shared Picasso
 * instance, and connects analytics and advertising event reporting. getContext returns null until
 * onCreate has run. The last tracked app store redirect is kept here so other code can read and
 * replace it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.amazonaws.regions.Regions;
import com.localytics.android.Localytics;
import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeLocalyticsAdapter;
import com.dramerio.tmelib.internal.analytics.KinesisFactory;
import com.pelderen.livewallpaper.CachedImages;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.analytics.TrackedStoreAppInstall;

public class BaseApp extends Application {
    @SuppressLint("StaticFieldLeak")
    protected static Context sContext;
    protected TrackedStoreAppInstall mLastAppStoreRedirect;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this); //MultiDex needs to be initialized before any class in the system is used
        Native.staticInit(); //static initialization of the native library NDK
        CachedImages.init(this); //initialize image cache
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // The new handler wraps the one that was installed before it, runs first, and then passes
        // the same thread and throwable on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashListener(Thread.getDefaultUncaughtExceptionHandler()));

        // Picasso allows the singleton to be set only once per process, and onCreate runs once, so
        // the call belongs here.
        Picasso.setSingletonInstance(new Picasso
                .Builder(this)
                .build());

        Localytics.autoIntegrate(this);

        TmeLib.addAdvertisingEventsListener(new TmeLocalyticsAdapter());

        // Analytics uses the Cognito identity pool id from resources, bound to the US East 1
        // region.
        KinesisFactory.initialize(getApplicationContext(), getString(R.string.aws_cognito_id), Regions.US_EAST_1);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * getter
     *
     * @return last app store redirection
     */
    public TrackedStoreAppInstall getLastAppStoreRedirect() {
        return mLastAppStoreRedirect;
    }

    /**
     * setter
     *
     * @param trackedAppStoreRedirect track app install
     */
    public void setLastAppStoreRedirect(TrackedStoreAppInstall trackedAppStoreRedirect) {
        this.mLastAppStoreRedirect = trackedAppStoreRedirect;
    }

    /**
     * catches uncaught exceptions and redirects to exception reporter
     */
    private class CrashListener implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPreviousHandler;

        /**
         * C'tor
         *
         * @param previousHandler the previous uncaught exception handler
         */
        public CrashListener(Thread.UncaughtExceptionHandler previousHandler) {
            this.mPreviousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application rather than from an activity, and the throwable travels as a
            // Serializable extra.
            Intent intent = new Intent(BaseApp.this, ExceptionReporterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("exception", e);
            startActivity(intent);

            // call next handler
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(t, e);
            }
        }
    }
}
