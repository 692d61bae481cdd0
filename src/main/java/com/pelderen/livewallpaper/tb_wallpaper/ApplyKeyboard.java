/*
 * Builds a keyboard theme package from the current theme's backgrounds, keys and fonts, then hands
 * it to a keyboard app. applyTheme first requires permission to write to external storage. It then
 * either starts loading, when Utilities.isPrometeus() is true or redrawKeyboardPackage is
 * installed, or shows a dialog with an install button and, if any configured keyboards are
 * installed, a list of them. startProgress runs ApplyKeyboardAsync behind a progress dialog, and
 * the task reports back by posting a ResourceCompletedEvent on the EventBus.
 * onResourceCompletedEvent merges the loaded folders into the theme path and zips it; when its
 * success dialog is dismissed, it broadcasts the zip path and launches the keyboard.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.ApplyApp;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.ResourceCompletedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.picasso.RoundedTransformation;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.views.ExpandIconView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Apply screen for keyboards; the applyBtn field and the itemClicked hook come from ApplyApp.
 */
public class ApplyKeyboard extends ApplyApp {

    // Popular Keyboards
    public final static String GO_KEYBOARD = "com.jb.emoji.gokeyboard";
    private final static String PROMETEUS_KEYBOARD_APPLY_INTENT = "com.dramerio.prometeuskeyboard.intent.action.THEME_APPLIED";
    private final static String REDRAW_KEYBOARD_APPLY_INTENT = "com.dramerio.redrawkeyboard.intent.action.THEME_APPLIED";

    /**
     * Root folder of the theme. The loader task deletes and recreates it, the three resource
     * folders are merged into it, and the zip is written inside it.
     */
    private String mBasePath;
    /**
     * Staging folder derived from mBasePath; its contents are moved into mBasePath and the folder
     * is deleted once loading finishes. keysDir and fontsDir follow the same rule.
     */
    private String backgroundsDir;
    private String keysDir;
    private String fontsDir;

    /**
     * Held so the task can be cancelled when the progress dialog is dismissed or the fragment
     * detaches.
     */
    private AsyncTask<Void, Void, Void> mLoaderTask;
    private MaterialDialog mLoadingDialog;

    /**
     * Rebuilt on each applyTheme call; itemClicked reads entries from it by position, so it must
     * match the list given to PreferredAdapter.
     */
    private List<String> preferredKeyboards;

    private String redrawKeyboardPackage = "com.redraw.keyboard";
    private String redrawKeyboardInstallUrl = "market://details?id=com.redraw.keyboard";
    private String redrawKeyboardName = "Redraw Keyboard";

    /**
     * Kept as a field so itemClicked can dismiss it after a keyboard is picked.
     */
    private MaterialDialog customDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every apply click is counted in analytics before applyTheme runs.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.tagEvent(Analytics.Event.CLICKED_APPLY_KEYBOARD);
                applyTheme();
            }
        });

        // resolve the paths of the theme resource folders
        mBasePath = BaseUtilities.getThemePath(getContext());
        // All three folders are derived from mBasePath, so they must be resolved after it.
        backgroundsDir = BaseUtilities.getThemeBackgroundsPath(mBasePath);
        keysDir = BaseUtilities.getThemeKeysPath(mBasePath);
        fontsDir = BaseUtilities.getThemeFontsPath(mBasePath);

        // A non-CustomSettings result casts to null and leaves all three defaults in place.
        Utils.<TmeAppCompatActivity>castOrNull(getActivity(), TmeAppCompatActivity.class).getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                CustomSettings custom = Utils.<CustomSettings>castOrNull(result, CustomSettings.class);
                if (custom != null) {
                    redrawKeyboardPackage = (custom.applyToPackage != null) ? custom.applyToPackage : redrawKeyboardPackage;
                    redrawKeyboardInstallUrl = (custom.applyToPackageInstallUrl != null) ? custom.applyToPackageInstallUrl : redrawKeyboardInstallUrl;
                    redrawKeyboardName = (custom.applyToName != null) ? custom.applyToName : redrawKeyboardName;
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        // Stops here without the storage permission; onRequestPermissionsResult calls applyTheme
        // again once the permission is granted.
        if (!realTimePermissionsGranted()) {
            realTimePermissionsRequest();
            return;
        }

        // get installed keyboards
        preferredKeyboards = new ArrayList<>();
        // Only configured packages that are installed are kept, in settings order; a package
        // listed twice in settings appears twice.
        CustomSettings customSettings = ((MainActivity) getActivity()).getCustomSettings();
        if (customSettings != null) {
            if (customSettings.keyboards != null && customSettings.keyboards.size() != 0) {
                for (String keyboards : customSettings.keyboards) {
                    if (BaseUtilities.isPackageInstalled(keyboards, getContext())) {
                        preferredKeyboards.add(keyboards);
                    }
                }
            }
        }

        // Loads straight away when Utilities.isPrometeus() is true or the target keyboard is
        // already installed; otherwise it offers the install dialog.
        if (Utilities.isPrometeus()) {
            startProgress();
        } else if (BaseUtilities.isPackageInstalled(redrawKeyboardPackage, getContext())) {
            startProgress();
        } else {
            // Built with a custom view; every lookup below first checks that the view exists.
            customDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.apply_keyboard_dialog, true)
                    .build();

            if (customDialog.getCustomView() != null) {
                Button downloadLauncherButton = (Button) customDialog.getCustomView().findViewById(R.id.download_button);
                ImageView backgroundImage = (ImageView) customDialog.getCustomView().findViewById(R.id.custom_theme_background);

                // Shows the current keyboard background's preview if there is one, or else the
                // bundled background drawable, with the same placeholder and rounding in both
                // cases.
                Background background = KeyboardUtils.getBackground();
                if (background != null) {
                    Picasso.with(getContext())
                            .load(background.preview)
                            .placeholder(Utils.getPlaceHolderRes())
                            .transform(new RoundedTransformation(20, 0))
                            .into(backgroundImage);
                } else {
                    Picasso.with(getContext())
                            .load(R.drawable.background)
                            .placeholder(Utils.getPlaceHolderRes())
                            .transform(new RoundedTransformation(20, 0))
                            .into(backgroundImage);
                }

                // The button label and the subtitle both format redrawKeyboardName into string
                // resources, so custom settings change the dialog text.
                downloadLauncherButton.setText(getContext().getString(R.string.download_redraw_launcher, redrawKeyboardName));
                downloadLauncherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs which package the store is opened for; it uses the current field
                        // value, which may come from custom settings.
                        Analytics.tagEvent(Analytics.Event.VIEW_STORE_EXTERNAL_APP,
                                new Analytics.ParamValue(Analytics.Param.PACKAGE, redrawKeyboardPackage));
                        UiUtils.openStoreUrl(redrawKeyboardInstallUrl, getActivity());
                    }
                });

                TextView subtitleTv = (TextView) customDialog.getCustomView().findViewById(R.id.custom_theme_subtitle);
                subtitleTv.setText(getContext().getString(R.string.activate_custom_theme_subtitle, redrawKeyboardName));
            }

            // Handle list of preferred keyboards
            if (preferredKeyboards.size() > 0) {
                if (customDialog.getCustomView() != null) {
                    LinearLayout dropMenu = (LinearLayout) customDialog.findViewById(R.id.drop_menu);
                    dropMenu.setVisibility(View.VISIBLE);

                    final RelativeLayout optionsLayout = (RelativeLayout) customDialog.findViewById(R.id.rl_standard);
                    final ExpandIconView optionsIconView = (ExpandIconView) customDialog.findViewById(R.id.expand_icon);
                    final TextView optionsTextView = (TextView) customDialog.findViewById(R.id.tv_options);

                    // Toggles the options block. GONE becomes VISIBLE with the "less" text; any
                    // other visibility becomes GONE with the "more" text.
                    dropMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsIconView.switchState();

                            if (optionsLayout.getVisibility() == View.GONE) {
                                optionsLayout.setVisibility(View.VISIBLE);
                                optionsTextView.setText(getString(R.string.show_less_options));
                            } else {
                                optionsLayout.setVisibility(View.GONE);
                                optionsTextView.setText(getString(R.string.show_more_options));
                            }
                        }
                    });

                    PreferredAdapter adapter = new PreferredAdapter(getContext(), preferredKeyboards);

                    RecyclerView keyboardList = (RecyclerView) customDialog.findViewById(R.id.standard_theme_list);
                    // Vertical, non-reversed list of the installed preferred keyboards.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    keyboardList.setLayoutManager(layoutManager);
                    keyboardList.setAdapter(adapter);
                }
            }

            customDialog.show();
        }
    }

    @Override
    protected void itemClicked(int position) {
        if (customDialog != null) {
            customDialog.dismiss();
        }

        String keyboard = preferredKeyboards.get(position);
        switch (keyboard) {
            case ApplyKeyboard.GO_KEYBOARD:
                // If applying succeeds, the app is marked as applied and the rate service started,
                // and then the user is asked to open that keyboard; on failure an error dialog is
                // shown.
                if (Utilities.applyGoKeyboard(getActivity(), getActivity().getPackageName())) {
                    BaseMainActivity mainActivity = (BaseMainActivity) getActivity();
                    UiUtils.setApplyWallpaper(mainActivity);
                    mainActivity.startRateService();
                    String appName = BaseUtilities.getNameForPackage(getActivity(), GO_KEYBOARD);

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.apply_dialog_title)
                            .content(getString(R.string.apply_dialog_external_content,
                                    appName))
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                    // Launches the keyboard's own launch intent, wrapped in a new
                                    // Intent, only when the user presses OK.
                                    Intent goKeyboardIntent = getActivity().getPackageManager().getLaunchIntentForPackage(GO_KEYBOARD);
                                    startActivity(new Intent(goKeyboardIntent));
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Dialogs.showCouldNotApplyDialog(getActivity());
                }
        }
    }

    private boolean realTimePermissionsGranted() {
        // Uses the support ContextCompat check, which works on all API levels.
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void realTimePermissionsRequest() {
        if (!realTimePermissionsGranted()) {
            // Request code 1001 must match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allowed = false;
        switch (requestCode) {
            case 1001:
                // An empty result array, as when the request is interrupted, counts as denied, and
                // any single denial denies. Example: [GRANTED] gives true, while [] or [GRANTED,
                // DENIED] gives false.
                boolean permissionGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                    }
                }

                if (permissionGranted) {
                    allowed = true;
                    // Resumes the apply flow that was stopped at the permission gate.
                    applyTheme();
                } else {
                    String alertMessage = getString(R.string.permission_message_for_keyboard);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                    builder.setMessage(alertMessage);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setIcon(R.drawable.cover_image);
                    // "Grant Permission" asks again, and the flow continues through this same
                    // handler; "Continue" only closes the alert.
                    builder.setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            realTimePermissionsRequest();
                        }
                    });
                    builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.setCancelable(true);
                    builder.show();
                }

                // Every 1001 result is logged as allowed or denied, whichever branch ran.
                Analytics.tagEvent(allowed ?
                        Analytics.Event.CLICK_ALLOW_WRITE_PERMISSION :
                        Analytics.Event.CLICK_DENY_WRITE_PERMISSION,
                        new Analytics.ParamValue(Analytics.Param.NAME, "Apply Keyboard"));
                break;
            default:
                break;
        }
    }

    private void startProgress() {
        // The dialog cannot be closed by back or outside touch, so it is normally dismissed only
        // by onResourceCompletedEvent. Its dismiss listener then cancels the task and clears the
        // field; cancelling an already finished AsyncTask has no effect.
        mLoadingDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.keyboard_progress_dialog)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLoaderTask != null) {
                            mLoaderTask.cancel(true);
                            mLoaderTask = null;
                        }
                    }
                })
                .show();

        // Receives the activity as context and copies of the four paths, so it does not read this
        // fragment's fields while it runs.
        mLoaderTask = new ApplyKeyboardAsync(getActivity(), mBasePath, backgroundsDir, keysDir, fontsDir);
        mLoaderTask.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is what lets onResourceCompletedEvent receive the task's result; it is
        // paired with unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops onPostExecute from posting its event, so no result reaches a detached
        // fragment.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(true);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResourceCompletedEvent(final ResourceCompletedEvent event) {
        // Combines the three JSON configs in mBasePath first. Next it moves each staging folder's
        // contents up into mBasePath, then deletes the staging folders, so the zip holds a flat
        // layout.
        final String[] jsonConfigs = {"backgrounds", "keys", "fonts"};
        BaseUtilities.combineJsonRes(mBasePath, jsonConfigs);

        BaseUtilities.moveRecursive(backgroundsDir, mBasePath);
        BaseUtilities.moveRecursive(keysDir, mBasePath);
        BaseUtilities.moveRecursive(fontsDir, mBasePath);

        BaseUtilities.deleteRecursive(new File(backgroundsDir));
        BaseUtilities.deleteRecursive(new File(keysDir));
        BaseUtilities.deleteRecursive(new File(fontsDir));

        // A non-empty message means a custom archive failed. Because of short-circuiting,
        // makeDescription runs only when every download succeeded, and its false result also
        // counts as failure.
        if (!event.getMessage().isEmpty() || !Utilities.makeDescription(mBasePath, getContext())) {
            mLoadingDialog.dismiss();
            Dialogs.showNotAppliedDialog(getActivity());
        } else if (getActivity() != null) {
            // Removes dots from the package name for the zip file name; for example, package a.b.c
            // gives mBasePath/abc.zip.
            final String dotlessPackage = getActivity().getPackageName().replace(".", "");

            String zipOutputPath = mBasePath + "/" + dotlessPackage + ".zip";

            // Zips mBasePath into a file inside that same folder; a false result shows the
            // not-applied dialog.
            if (!BaseUtilities.zipFileAtPath(mBasePath, zipOutputPath)) {
                mLoadingDialog.dismiss();
                Dialogs.showNotAppliedDialog(getActivity());
            } else {
                // Closing the progress dialog triggers its task-cancel listener, which does
                // nothing now because the task has finished; the field is then reused for the
                // success dialog.
                mLoadingDialog.dismiss();

                mLoadingDialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.apply_dialog_title)
                        .content(R.string.keyboard_progress_done)
                        .positiveText(android.R.string.ok)
                        .icon(getResources().getDrawable(R.drawable.check_circle))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent;
                                if (Utilities.isPrometeus()) {
                                    intent = new Intent(PROMETEUS_KEYBOARD_APPLY_INTENT);
                                } else {
                                    intent = new Intent(REDRAW_KEYBOARD_APPLY_INTENT);
                                }
                                intent.putExtra("go_theme_id", TmeLib.getConfig().themeId);
                                intent.putExtra("package_name", getActivity().getPackageName());
                                intent.putExtra("go_res_zip_path", mBasePath + "/" + dotlessPackage + ".zip");

                                getActivity().sendBroadcast(intent);

                                Intent intentTwo = null;
                                // In the Prometeus build the keyboard activity is loaded by class
                                // name from this app; otherwise the launch intent of
                                // redrawKeyboardPackage is used.
                                if (Utilities.isPrometeus()) {
                                    try {
                                        intentTwo = new Intent(getActivity(), Class.forName("com.dramerio.redrawkeyboard.app.main.MainActivity"));
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    intentTwo = getActivity().getPackageManager().getLaunchIntentForPackage(redrawKeyboardPackage);
                                }

                                startActivity(intentTwo);
                                // Closes the activity after starting the keyboard, then marks the
                                // app as applied and starts the rate service.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                UiUtils.setApplyWallpaper(getActivity());
                                ((MainActivity) getActivity()).startRateService();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Loads the theme resources (backgrounds, keys, fonts) for the keyboard
     */
    private static class ApplyKeyboardAsync extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String mBasePath;
        private String backgroundsDir;
        private String keysDir;
        private String fontsDir;
        private boolean loaded = true;

        ApplyKeyboardAsync(Context context, String basePath, String backgroundsPath, String keysPath, String fontsPath) {
            this.context = context;
            this.mBasePath = basePath;
            this.backgroundsDir = backgroundsPath;
            this.keysDir = keysPath;
            this.fontsDir = fontsPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // clear out bases path for creation
            BaseUtilities.deleteRecursive(new File(mBasePath));
            // Wipes the whole theme folder before recreating it, so files from an earlier apply
            // are not mixed into the new package.
            BaseUtilities.createDirIfNotExists(mBasePath, null);

            Theme theme = Theme.getInstance();

            // create path for backgrounds
            BaseUtilities.createDirIfNotExists(backgroundsDir, null);
            if (theme.hasCustomBackgrounds()) {
                // A background URL containing ".zip" in any case is downloaded as an archive. Any
                // other URL is loaded as a folder, and that result is not counted in loaded.
                if (theme.getBackgroundZipUrl().toLowerCase().contains(".zip")) {
                    loaded &= BaseUtilities.loadCustomResourceZip(theme.getBackgroundZipUrl(), backgroundsDir);
                } else {
                    BaseUtilities.loadCustomResourceFolder(theme.getBackgroundZipUrl(), backgroundsDir);
                }
            } else {
                // With no custom backgrounds, the named JSON asset drives loading into mBasePath
                // under the "backgrounds" folder; keys and fonts follow the same pattern.
                BaseUtilities.loadDefaultResource(context, "background_resources.json", mBasePath, "backgrounds");
            }

            // create path for keys
            BaseUtilities.createDirIfNotExists(keysDir, null);
            if (theme.hasCustomKeys()) {
                loaded &= BaseUtilities.loadCustomResourceZip(theme.getKeyZipUrl(), keysDir);
            } else {
                BaseUtilities.loadDefaultResource(context, "keys_resources.json", mBasePath, "keys");
            }

            // create path for fonts
            BaseUtilities.createDirIfNotExists(fontsDir, null);
            if (theme.hasCustomFonts()) {
                loaded &= BaseUtilities.loadCustomResourceZip(theme.getFontZipUrl(), fontsDir);
            } else {
                BaseUtilities.loadDefaultResource(context, "font_resources.json", mBasePath, "fonts");
            }

            // The result is passed through the loaded field, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A cancelled task posts nothing, so the event handler runs only for a load that was
            // not cancelled.
            if (!this.isCancelled()) {
                EventBus.getDefault().post(new ResourceCompletedEvent(loaded ? "" : "A resource archive failed to download"));
            }
        }
    }
}
