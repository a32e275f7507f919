/*
 * Receives the install broadcast and stores its referrer in the private com.nativex.advertiser
 * preferences, from which getReferrer reads it back.
 */
package com.nativex.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nativex.common.Log;

/**
 * Keeps the install referrer (INSTALL_REFERRER's "referrer") for the advertiser's app run call.
 */
public class ReferralReceiver extends BroadcastReceiver {

	private static final String PREF_REFERRER = "Referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.i("Install referrer received: " + referrer);
		// commit writes synchronously, so the value is saved before onReceive returns; a broadcast
		// without the extra puts null, which removes any stored referrer.
		context.getSharedPreferences("com.nativex.advertiser", Context.MODE_PRIVATE).edit()
				.putString(PREF_REFERRER, referrer).commit();
	}

	static String getReferrer(Context context) {
		return context.getSharedPreferences("com.nativex.advertiser", Context.MODE_PRIVATE).getString(PREF_REFERRER, null);
	}
}
