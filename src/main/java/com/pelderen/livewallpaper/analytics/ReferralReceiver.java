/*
 * Passes each referral broadcast to BaseReferralReceiver and then to Localytics' own referral
 * receiver, so both handle the same intent.
 */
package com.pelderen.livewallpaper.analytics;

import android.content.Context;
import android.content.Intent;

import com.dramerio.tmelib.BaseReferralReceiver;

public class ReferralReceiver extends BaseReferralReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		(new com.localytics.android.ReferralReceiver()).onReceive(context, intent);
	}
}
