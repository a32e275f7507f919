// Stand-in for the Google Analytics v2 install-referrer receiver: keeps the campaign referrer it is given.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleAnalytics.report("campaign " + intent.getStringExtra("referrer"));
	}
}
