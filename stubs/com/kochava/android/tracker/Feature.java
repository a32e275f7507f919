// Stand-in for the Kochava tracker (no registry serves it): prints and keeps what the app reports.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Feature {

	public static final List<String> reported = new ArrayList<String>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[Kochava] " + what);
	}

	public Feature(Context context, String appId) {
		report("tracker " + appId);
	}

	public Feature(Context context, String appId, String currency) {
		report("tracker " + appId + " " + currency);
	}

	public static void setErrorDebug(boolean debug) {
		report("debug " + debug);
	}

	public void setAppLimitTracking(boolean limitTracking) {
		report("limit tracking " + limitTracking);
	}

	/**
	 * Nothing reaches Kochava's servers here, unlike the real tracker, which sends each event to
	 * them.
	 */
	public void event(String name, String value) {
		report("event " + name + " " + value);
	}

	public void startSession() {
		report("session start");
	}

	public void endSession() {
		report("session end");
	}
}
