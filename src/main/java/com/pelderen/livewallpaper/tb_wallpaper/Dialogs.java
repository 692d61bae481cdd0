/*
 * Builds and shows MaterialDialog popups for the wallpaper flow: a not-applied exit prompt, an
 * applied-successfully notice and a could-not-apply notice. Each static method chains a builder
 * with string resources and button callbacks, then calls show() straight away, so callers get no
 * dialog reference back. Only the exit prompt acts on the hosting activity; every other button
 * just dismisses its dialog.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class Dialogs {
    /**
     * Needs an Activity rather than a plain Context because its OK button finishes that activity.
     */
    public static void showNotAppliedDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.exit_dialog_title)
                .content(R.string.exit_dialog_message)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Confirming closes the calling activity, so it exits without applying.
                        activity.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Cancel keeps the user on the current screen by closing only the dialog.
                        materialDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Takes any Context because its single OK button only dismisses and never touches an activity.
     */
    public static void showApplySuccessfully(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.apply_dialog_title)
                .content(R.string.apply_dialog_content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows an error notice; OK closes the dialog and leaves the activity open.
     */
    public static void showCouldNotApplyDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.could_not_apply_title)
                .content(R.string.could_not_apply_content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        materialDialog.dismiss();
                    }
                }).show();
    }
}
