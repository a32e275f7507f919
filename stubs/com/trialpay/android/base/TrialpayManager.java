// Stand-in for the TrialPay offer wall SDK (an ad service, not rebuilt): opening the offer wall opens the
// stand-in ad screen; its closing is told to the listener as "offerwall_close".
package com.trialpay.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdActivity;

public class TrialpayManager {

	public interface EventListener {
		void onEvent(String event);
	}

	public static final List<String> reported = new ArrayList<String>();

	private static final TrialpayManager instance = new TrialpayManager();

	private Activity activity;
	private String sid;
	private final Map<String, String> vics = new HashMap<String, String>();
	private EventListener listener;

	private static void report(String what) {
		reported.add(what);
		System.out.println("[TrialPay] " + what);
	}

	public static TrialpayManager getInstance(Activity activity) {
		instance.activity = activity;
		return instance;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void registerVic(String touchpoint, String integrationCode) {
		vics.put(touchpoint, integrationCode);
	}

	public void setOnEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void openOfferwall(String touchpoint) {
		report("offer wall " + vics.get(touchpoint) + " for " + sid);
		AdActivity.show(activity, "TrialPay offers " + vics.get(touchpoint), new Runnable() {
			@Override
			public void run() {
				listener.onEvent("offerwall_close");
			}
		});
	}
}
