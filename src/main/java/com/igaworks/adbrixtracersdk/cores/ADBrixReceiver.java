package com.igaworks.adbrixtracersdk.cores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

/**
 * INSTALL_REFERRER: keeps the referrer for the referral request and sends it if a session runs.
 */
public class ADBrixReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String referrer = intent.getStringExtra("referrer");
			// Broadcasts without a referrer are ignored.
			if (referrer == null)
				return;
			ATRequestParameter.getATRequestParameter(context).setReferrer(referrer);
			ADBrixManager.onReceiveReferral(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
