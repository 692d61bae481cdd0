package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

public class Dialogs {
    public static void showNotAppliedDialog(final Activity activity) {
        new f.a_2(activity)
                .a(R.string.exit_dialog_title)
                .b(R.string.exit_dialog_message)
                .c(android.R.string.ok)
                .d(android.R.string.cancel)
                .a(new f.j() {
                    @Override
                    public void onClick(f materialDialog, b_2 which) {
                        activity.finish();
                    }
                })
                .b(new f.j() {
                    @Override
                    public void onClick(f materialDialog, b_2 which) {
                        materialDialog.dismiss();
                    }
                }).c();
    }

    public static void showApplySuccessfully(Context context) {
        new f.a_2(context)
                .a(R.string.apply_dialog_title)
                .b(R.string.apply_dialog_content)
                .c(android.R.string.ok)
                .a(new f.j() {
                    @Override
                    public void onClick(f materialDialog, b_2 which) {
                        materialDialog.dismiss();
                    }
                }).c();
    }

    public static void showCouldNotApplyDialog(final Activity activity) {
        new f.a_2(activity)
                .a(R.string.could_not_apply_title)
                .b(R.string.could_not_apply_content)
                .c(android.R.string.ok)
                .a(new f.j() {
                    @Override
                    public void onClick(f materialDialog, b_2 which) {
                        materialDialog.dismiss();
                    }
                }).c();
    }
}
