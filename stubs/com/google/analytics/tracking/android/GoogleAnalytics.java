// Stand-in for Google Analytics v2 (no registry serves it): prints and keeps the hits and settings the app sends.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

	public static final List<String> reported = new ArrayList<String>();

	private static final GoogleAnalytics instance = new GoogleAnalytics();

	static void report(String what) {
		reported.add(what);
		System.out.println("[GoogleAnalytics] " + what);
	}

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void setDebug(boolean debug) {
		report("debug " + debug);
	}

	/**
	 * Only records; Google Analytics would stop sending hits after opting out.
	 */
	public void setAppOptOut(boolean optOut) {
		report("opt out " + optOut);
	}
}
