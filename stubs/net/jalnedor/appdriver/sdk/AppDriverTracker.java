// Stand-in for the AppDriver SDK's tracker (the SDK can't be had): registers the site and hands installs, actions and purchases to the vendored TrackerThread.
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.compress.AppContextHolder;
import net.jalnedor.appdriver.sdk.compress.TrackerLog;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDriverTracker {

	/** TrackerThread flags (1 install event, 2 launch event, 4 session log) used when no mode is given. */
	private static final int DEFAULT_MODE = 1;

	private static int refreshTime;
	private static String refreshUrl;

	/** The page the browser opens once the install is tracked, sent with every event. */
	public static void setRefresh(int time, String url) {
		refreshTime = time;
		refreshUrl = url;
		if (AppContextHolder.trackingConfig != null)
			putRefresh(AppContextHolder.trackingConfig);
	}

	private static void putRefresh(JSONObject config) {
		try {
			config.put("refresh_time", refreshTime);
			config.put("refresh_url", refreshUrl);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void setTestMode(boolean testMode) {
		TrackerLog.sandbox = testMode;
	}

	public static void setVerboseMode(boolean verbose) {
		TrackerLog.verbose = verbose;
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey) {
		requestAppDriver(context, siteId, siteKey, DEFAULT_MODE, null);
	}

	/** Registers the site, then tracks what mode (TrackerThread flags) asks for and sends every stored event. */
	public static void requestAppDriver(Context context, int siteId, String siteKey, int mode, String identifier) {
		JSONObject config = new JSONObject();
		try {
			config.put("site_id", siteId);
			config.put("site_key", siteKey);
			config.put("identifier", identifier);
			config.put("url", AppDriverFactory.getServerUrl(context));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		if (refreshUrl != null)
			putRefresh(config);
		AppContextHolder.context = context.getApplicationContext();
		AppContextHolder.trackingConfig = config;
		new TrackerThread(context, new Handler(Looper.getMainLooper()), mode, null).start();
	}

	public static void actionComplete(Activity activity, String code) {
		new TrackerThread(activity, new Handler(Looper.getMainLooper()), code).start();
	}

	public static void paymentComplete(String transaction, String production, float price, int quantity, String currency) {
		new TrackerThread(transaction, production, price, quantity, currency).start();
	}
}
