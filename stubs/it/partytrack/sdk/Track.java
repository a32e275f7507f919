// Stand-in for the Partytrack tracking SDK (no registry serves it): prints and keeps what the app reports.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Track {

	public static final List<String> reported = new ArrayList<String>();

	private static final Map<String, String> optionalParams = new TreeMap<String, String>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[Partytrack] " + what);
	}

	public static void setDebugMode(boolean debug) {
		report("debug " + debug);
	}

	public static void setOptionalparam(String key, String value) {
		optionalParams.put(key, value);
	}

	public static void start(Context context, int appId, String appKey) {
		report("start " + appId + " " + appKey + " " + optionalParams);
	}

	public static void event(int eventId) {
		report("event " + eventId);
	}

	public static void event(String eventName) {
		report("event " + eventName);
	}

	public static void payment(String item, float price, String currency, int quantity) {
		report("payment " + item + " " + price + " " + currency + " " + quantity);
	}
}
