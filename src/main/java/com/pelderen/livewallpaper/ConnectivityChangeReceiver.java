/*
 * Shows the given activity's connection-failed dialog whenever a broadcast arrives while Utils
 * reports the device offline, and otherwise hides it and posts an event.
 */
package com.pelderen.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Each broadcast calls into this activity, so it must not be null.
     */
    protected BaseMainActivity mActivity;

    public ConnectivityChangeReceiver(BaseMainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Utils.isOffline(context)) {
            mActivity.showConnectionFailedDialog();
        } else {
            mActivity.hideConnectionFailedDialogAndPostEvent();
        }
    }
}
