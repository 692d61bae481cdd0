/*
 * Runs the app's one screen on top of TmeAppCompatActivity. onCreate puts up the start page on a
 * fresh start and asks for the custom settings. The result is kept only when it is a
 * CustomSettings. A connectivity receiver is registered between onStart and onStop.
 * showConnectionFailedDialog shows the connection dialog, and
 * hideConnectionFailedDialogAndPostEvent hides it, fetches the settings again and posts
 * NetConnectEvent. onStop may start the apply reminder service. Back presses go to the pager first
 * when nothing is on the back stack.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.ConnectionFailedDialog;
import com.pelderen.livewallpaper.ConnectivityChangeReceiver;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.ApplyNotificationService;
import com.pelderen.livewallpaper.tb_wallpaper.CropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.RateNotificationService;
import com.pelderen.livewallpaper.tb_wallpaper.StartPageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.UiUtils;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one screen: the start page, then the customize steps of the {@link PagerFragment}; promoted themes,
 * the gallery and the crop screen open on top of them.
 */
public class BaseMainActivity extends TmeAppCompatActivity implements StartPageFragment.Listener {

    /**
     * onContinueFromStartPage adds the pager under this tag, and onBackPressed finds it by the
     * same tag.
     */
    public static final String PAGER_FRAGMENT_TAG = "PagerFragment";

    // read by ApplyNotificationService
    protected static final String PREFERENCE_KEY_IS_BACK_IN_APP = "com.timmy.IS_BACK_IN_APP";
    /**
     * Holds the wall-clock time, from System.currentTimeMillis(), at which onStop started the
     * reminder service.
     */
    protected static final String PREFERENCE_KEY_START_APPLY_SERVICE_TIME = "com.timmy.START_APPLY_SERVICE_ELAPSED_TIME";

    /**
     * Null until a fetch returns a CustomSettings. A later failed fetch keeps the earlier value.
     */
    protected CustomSettings mCustomSettings;
    protected ConnectivityChangeReceiver mConnectivityChangeReceiver;
    protected ConnectionFailedDialog mConnectionFailedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragments by itself, so a second replace
        // would throw away the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new StartPageFragment())
                    .commit();
        }
        fetchCustomSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set true on every start. Only onStop sets it false, and only when it starts the
        // reminder.
        Utils.getSharedPrefs(this).edit().putBoolean(PREFERENCE_KEY_IS_BACK_IN_APP, true).apply();

        // A new receiver each start, unregistered and dropped in onStop, so it listens only while
        // the activity is started.
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver(this);
        registerReceiver(mConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mConnectivityChangeReceiver);
        mConnectivityChangeReceiver = null;

        // leaving the app with the theme not applied: remind the user later, once
        if (!isChangingConfigurations() && !UiUtils.isWallpaperApplied(this)
                && !UiUtils.isShowApplyWallpaperNotification(this)) {
            // apply() updates the in-memory preferences at once, so the values are already
            // readable when the service starts below.
            Utils.getSharedPrefs(this).edit()
                    .putBoolean(PREFERENCE_KEY_IS_BACK_IN_APP, false)
                    .putLong(PREFERENCE_KEY_START_APPLY_SERVICE_TIME, System.currentTimeMillis())
                    .apply();
            startService(new Intent(this, ApplyNotificationService.class));
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog is not left attached to a destroyed
        // activity.
        if (mConnectionFailedDialog != null) {
            mConnectionFailedDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void fetchCustomSettings() {
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                // Only a non-null value from Utils.castOrNull replaces the kept settings; null or
                // other results leave them as they are.
                CustomSettings customSettings = Utils.castOrNull(result, CustomSettings.class);
                if (customSettings != null) {
                    mCustomSettings = customSettings;
                }
            }
        });
    }

    /** The settings fetched so far, or null. */
    public CustomSettings getCustomSettings() {
        return mCustomSettings;
    }

    @Override
    public void onContinueFromStartPage() {
        // A second continue, for example a double tap, does not add another pager.
        if (getSupportFragmentManager().findFragmentByTag(PAGER_FRAGMENT_TAG) != null) return;
        // commitAllowingStateLoss does not throw if this runs after the state was saved. The
        // transaction can then be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_in, R.anim.stay)
                .replace(android.R.id.content, new PagerFragment(), PAGER_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        BasePagerFragment pager = (BasePagerFragment) getSupportFragmentManager().findFragmentByTag(PAGER_FRAGMENT_TAG);
        // Screens on the back stack are popped first. Otherwise the pager decides: false from
        // customOnBackPressed ends the press here, and true lets the default back run.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && pager != null
                && !pager.customOnBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** Shows the fragment over the current screen; back closes it. */
    public void showOnTop(Fragment fragment) {
        // add keeps the screen below in place, and addToBackStack lets back remove the new one.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.scale_in, R.anim.stay)
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void onOtherAppsThemeClicked(PromotedThemesResponse theme, int position) {
        goToPromotedItem(theme, "OtherApps", position);
    }

    public void goToPromotedItem(PromotedThemesResponse theme, String from, int position) {
        // The position is sent as text; for example, position 3 is tagged as "3".
        Analytics.tagEvent(Analytics.Event.VIEW_PROMOTED_THEME,
                new Analytics.ParamValue(Analytics.Param.FROM, from),
                new Analytics.ParamValue(Analytics.Param.PACKAGE, theme.package_name),
                new Analytics.ParamValue(Analytics.Param.POSITION, "" + position));
        showOnTop(PromotedFragment.newInstance(theme, from, position));
    }

    public void onShowCropImage(String imagePath) {
        // false marks the image as not taken with the camera.
        showOnTop(CropImageFragment.newInstance(imagePath, false));
    }

    /** Starts the service that asks, once, to rate the app. */
    public void startRateService() {
        // Started only while UiUtils.isRateNotification(this) is false.
        if (!UiUtils.isRateNotification(this)) {
            startService(new Intent(this, RateNotificationService.class));
        }
    }

    public void showConnectionFailedDialog() {
        // Made the first time it is needed, then reused.
        if (mConnectionFailedDialog == null) {
            mConnectionFailedDialog = new ConnectionFailedDialog(this);
        }
        // No second show while one is visible, and no show on an activity that is finishing.
        if (!mConnectionFailedDialog.isShowing() && !isFinishing()) {
            mConnectionFailedDialog.show();
        }
    }

    /** Back online: hides the dialog, and the lists reload on the {@link NetConnectEvent}. */
    public void hideConnectionFailedDialogAndPostEvent() {
        // Refetching and the event happen only when the dialog was showing. A reconnect without
        // the dialog changes nothing here.
        if (mConnectionFailedDialog != null && mConnectionFailedDialog.isShowing()) {
            mConnectionFailedDialog.dismiss();
            fetchCustomSettings();
            EventBus.getDefault().post(new NetConnectEvent());
        }
    }
}
