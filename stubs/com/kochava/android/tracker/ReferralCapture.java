// Stand-in for the Kochava install-referrer receiver: keeps the referrer it is given.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Feature.report("referrer " + intent.getStringExtra("referrer"));
	}
}
