// Stand-in for the AdColony video ad SDK (an ad service, not rebuilt): keeps the configured zones; a video
// ad for one of them opens the stand-in ad screen and, once watched, earns its reward.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

	public static final List<String> reported = new ArrayList<String>();

	static Activity activity;
	static final List<String> zones = new ArrayList<String>();
	static final List<AdColonyV4VCListener> rewardListeners = new ArrayList<AdColonyV4VCListener>();

	static void report(String what) {
		reported.add(what);
		System.out.println("[AdColony] " + what);
	}

	public static void setDeviceID(String deviceId) {
		report("device " + deviceId);
	}

	public static void configure(Activity configuringActivity, String options, String appId, String... zoneIds) {
		activity = configuringActivity;
		zones.clear();
		zones.addAll(Arrays.asList(zoneIds));
		report("configure " + appId + " " + options + " zones " + zones);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		rewardListeners.add(listener);
	}

	public static void pause() {
		report("pause");
	}

	public static void resume(Activity resumed) {
		activity = resumed;
		report("resume");
	}
}
