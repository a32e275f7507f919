// Stand-in for the Vungle video ad SDK (an ad service, not rebuilt): a video is ready once the SDK is set up;
// showing one opens the stand-in ad screen, and its closing ends the ad.
package com.vungle.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.AdActivity;

public class VunglePub {

	public interface EventListener {
		void onVungleAdEnd();

		void onVungleAdStart();

		void onVungleView(double watchedSeconds, double totalSeconds);
	}

	public static final List<String> reported = new ArrayList<String>();

	private static Context context;
	private static EventListener listener;

	private static void report(String what) {
		reported.add(what);
		System.out.println("[Vungle] " + what);
	}

	public static void init(Context appContext, String appId) {
		context = appContext;
		report("init " + appId);
	}

	public static void setSoundEnabled(boolean enabled) {
		report("sound " + enabled);
	}

	public static void setAutoRotation(boolean autoRotation) {
		report("auto rotation " + autoRotation);
	}

	public static void setEventListener(EventListener eventListener) {
		listener = eventListener;
	}

	public static boolean isVideoAvailable(boolean debug) {
		// True once init ran, whereas Vungle's needs a downloaded ad.
		return context != null;
	}

	public static void displayIncentivizedAdvert(String user, boolean showClose) {
		display("rewarded video for " + user);
	}

	public static void displayAdvert() {
		display("video");
	}

	private static void display(final String what) {
		report("show " + what);
		listener.onVungleAdStart();
		AdActivity.show(context, "Vungle " + what, new Runnable() {
			@Override
			public void run() {
				report("end " + what);
				// Always reports a full 15-second view.
				listener.onVungleView(15, 15);
				listener.onVungleAdEnd();
			}
		});
	}

	public static void onPause() {
		report("pause");
	}

	public static void onResume() {
		report("resume");
	}
}
