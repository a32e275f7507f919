// Stand-in for the BugSense crash SDK (no registry serves it): prints and keeps how the app sets it up.
package com.bugsense.trace;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BugSenseHandler {

	public static boolean I_WANT_TO_DEBUG = false;

	public static final List<String> reported = new ArrayList<String>();

	private static void report(String what) {
		reported.add(what);
		System.out.println("[BugSense] " + what);
	}

	/**
	 * This stub only records the call. The BugSense SDK's own method also sets up crash reporting,
	 * which this stub never does.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		report("session " + apiKey + (I_WANT_TO_DEBUG ? " debug" : ""));
	}

	public static void sendDataOverWiFiOnly() {
		report("wifi only");
	}

	public static void setUserIdentifier(String userIdentifier) {
		report("user " + userIdentifier);
	}

	public static void setLogging(boolean logging) {
		report("logging " + logging);
	}

	public static void setLogging(int lines, String filter) {
		report("logging " + lines + " lines" + filter);
	}

	public static void setLogging(int lines) {
		report("logging " + lines + " lines");
	}

	public static void setLogging(String filter) {
		report("logging" + filter);
	}
}
