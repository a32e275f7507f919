package com.nativex.common;

import android.app.Activity;
import android.os.Handler;

/**
 * Holds the main-thread Handler that external (media buy) tracking runs on, from the advertiser's
 * start until its release.
 */
public class ExternalTrackingManager {

	private static Handler handler = null;

	public static void createHandler(Activity activity) {
		handler = new Handler(activity.getMainLooper());
	}

	public static void release() {
		if (handler != null) {
			// Drops every pending callback and message, so nothing posted runs after release.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
