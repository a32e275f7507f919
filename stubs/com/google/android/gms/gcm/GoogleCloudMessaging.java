// Stand-in for Play services' GCM client and the device's push service: hands out registration ids and delivers the data it is given to the app holding the id, as GCM's RECEIVE broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

	/** The registrations on the device: registration id -> the app holding it. */
	private static final Map<String, Context> registrations = new HashMap<String, Context>();

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** A new id for the app, in place of any it held; a sender id is a project number. */
	public String register(String... senderIds) throws IOException {
		// No main-thread check, unlike Play services, which fails with MAIN_THREAD.
		for (String senderId : senderIds) {
			if (!senderId.matches("[0-9]+")) {
				throw new IOException("INVALID_SENDER");
			}
		}
		unregister();
		String registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
		synchronized (registrations) {
			registrations.put(registrationId, context);
		}
		return registrationId;
	}

	public void unregister() throws IOException {
		synchronized (registrations) {
			for (Iterator<Context> apps = registrations.values().iterator(); apps.hasNext();) {
				if (apps.next().getPackageName().equals(context.getPackageName())) {
					apps.remove();
				}
			}
		}
	}

	/** The push service's side: delivers the data to the app holding the id; false when no app holds it. */
	public static boolean deliver(String registrationId, Map<String, String> data) {
		Context app;
		synchronized (registrations) {
			app = registrations.get(registrationId);
		}
		if (app == null) {
			return false;
		}
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		app.sendBroadcast(intent);
		return true;
	}

}
