// Stand-in for a Google Analytics v2 tracker: each hit is logged and kept by GoogleAnalytics.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	private void report(String what) {
		GoogleAnalytics.report(trackingId + " " + what);
	}

	public void setAppName(String appName) {
		report("app name " + appName);
	}

	public void setAppVersion(String appVersion) {
		report("app version " + appVersion);
	}

	public void setSampleRate(double sampleRate) {
		report("sample rate " + sampleRate);
	}

	public void setStartSession(boolean startSession) {
		report("start session " + startSession);
	}

	public void setCustomDimensionsAndMetrics(Map<Integer, String> dimensions, Map<Integer, Long> metrics) {
		report("dimensions " + dimensions + " metrics " + metrics);
	}

	/**
	 * This stub only records the event as text. The Google Analytics v2 library's tracker sends it
	 * as a hit to Google Analytics.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		report("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendView(String screen) {
		report("view " + screen);
	}

	public void sendSocial(String network, String action, String target) {
		report("social " + network + "/" + action + "/" + target);
	}

	public void sendTiming(String category, long time, String name, String label) {
		report("timing " + category + "/" + time + "/" + name + "/" + label);
	}

	public void sendTransaction(Transaction transaction) {
		report("transaction " + transaction);
	}
}
