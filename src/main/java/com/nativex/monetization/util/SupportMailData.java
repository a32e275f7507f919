package com.nativex.monetization.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SessionManager;

/**
 * A support e-mail, filled in with what support needs to know of the app, session and device; the
 * user picks the mail app and sends it.
 */
public class SupportMailData {

	public void sendEmail(Context context) {
		ApplicationInputs inputs = MonetizationSharedDataManager.getApplicationInputs();
		StringBuilder body = new StringBuilder();
		// Before the app's inputs are set, the body carries no app id or user id.
		if (inputs != null) {
			body.append("App id: ").append(inputs.getAppId()).append('\n');
			body.append("User id: ").append(inputs.getPublisherUserId()).append('\n');
		}
		body.append("Session id: ").append(SessionManager.getSessionId()).append('\n');
		body.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", Android ").append(Build.VERSION.RELEASE).append('\n');

		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type lets the chooser offer mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Offer support");
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// Needed because the context need not be an Activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
