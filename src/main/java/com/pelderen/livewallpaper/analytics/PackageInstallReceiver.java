/*
 * Handles a package broadcast by checking whether the installed package is the one the app last
 * redirected the user to a store for. If so, it records an "InstallCrossPromo" event carrying that
 * redirect's source, preview image and position.
 */
package com.pelderen.livewallpaper.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dramerio.tmelib.internal.analytics.KinesisFactory;
import com.pelderen.livewallpaper.tb_wallpaper.TB_MainApp;

public class PackageInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The data URI's scheme-specific part is the bare package name, e.g.
		// "package:com.example.app" gives "com.example.app"; an intent without data would throw
		// here.
		String pkgName = intent.getData().getEncodedSchemeSpecificPart();

		// The cast only works when the application class is TB_MainApp.
		TB_MainApp app = (TB_MainApp) context.getApplicationContext();
//		Track install if was from our app
		TrackedStoreAppInstall prevInstall = app.getLastAppStoreRedirect();
		if(prevInstall != null && prevInstall.getPackageName().equals(pkgName)) {
			Log.v("Analytics", "InstallCrossPromo " + pkgName + " "+ prevInstall.getSource() + " " +prevInstall.getPreviewImage() + " " + prevInstall.getPosition());

			KinesisFactory.recordEvent("tme-user-events", "InstallCrossPromo",
					new KinesisFactory.Attribute(Analytics.Param.PACKAGE.getName(), pkgName),
					new KinesisFactory.Attribute(Analytics.Param.SOURCE.getName(), prevInstall.getSource()),
					new KinesisFactory.Attribute(Analytics.Param.PREVIEW.getName(), prevInstall.getPreviewImage()),
					new KinesisFactory.Attribute(Analytics.Param.POSITION.getName(), "" + prevInstall.getPosition())
			);
		}

		Log.d("JDOE", pkgName);
	}
}
