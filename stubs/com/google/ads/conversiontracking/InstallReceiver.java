// Stand-in for the conversion-tracking install-referrer receiver: keeps the referrer it is given.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdWordsConversionReporter.report("referrer " + intent.getStringExtra("referrer"));
	}
}
