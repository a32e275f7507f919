/*
 * Builds a tracking event as a JSON body plus a file name made from its key fields, stores the
 * body as a private app file, and later posts it with the tracking config merged in. Each event's
 * status lives in SharedPreferences, keyed by the file name: "completed" after a reply, "failed"
 * after a 4xx. Once it is set, save and send do nothing. An exception during send leaves both the
 * file and the status alone, so a later send tries again. AppContextHolder.context must be set
 * before any status, save or send call.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking event, stored as a JSON file in the app's files dir until the AppDriver server takes
 * it. Each event (mode, type and action, or transaction for a purchase) is sent once: an answer marks
 * it completed, a refusal (4xx) failed; after a network or server error its file waits for the next run.
 */
public class TrackingEvent {
	/**
	 * TrackingFileFilter finds stored events by this prefix, so files written under any other
	 * prefix would never be picked up.
	 */
	static final String FILE_PREFIX = "appdriver_";
	private static final String TAG = "AppDriverTrackingEvent";

	public String previousUrl;
	public String launchUrl;
	/**
	 * This is both the stored file's name and the status key, so events with the same key fields
	 * share one file and one status.
	 */
	public String fileName;
	private final JSONObject json = new JSONObject();

	public TrackingEvent(int mode) {
		this(mode, 0, "launch");
	}

	public TrackingEvent(int mode, String advertisement) {
		this(mode, 0, advertisement);
	}

	public TrackingEvent(int mode, String advertisement, String requirement) {
		this(mode, 0, advertisement);
		put("requirement", requirement);
	}

	/**
	 * Example: mode 1, type 2 and advertisement "a b" give the key "1_2_a b", which is encoded to
	 * "appdriver_1_2_a+b".
	 */
	public TrackingEvent(int mode, int type, String advertisement) {
		put("tracking_mode", mode);
		put("advertisement_type", type);
		put("advertisement", advertisement);
		fileName = fileName(mode + "_" + type + "_" + advertisement);
	}

	public TrackingEvent(int mode, int type, String transaction,
			String production, float price, int quantity, String currency,
			String category, String date) {
		// The category goes into the "advertisement" field, and the file name is then rekeyed by
		// transaction, so each transaction is sent once whatever its category.
		this(mode, type, category);
		put("transaction", transaction);
		put("production", production);
		put("price", price);
		put("quantity", quantity);
		put("price_currency", currency);
		put("date", date);
		fileName = fileName(mode + "_" + type + "_" + transaction);
	}

	private void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// Turns org.json's checked exception into an unchecked one that carries the key, so
			// the constructors need no throws clause.
			throw new IllegalArgumentException(key, e);
		}
	}

	private static String fileName(String key) {
		try {
			// URL-encoding turns characters such as "/" into escapes, so any key yields a single
			// file name. UTF-8 is always supported, so the catch only satisfies the checked
			// exception.
			return FILE_PREFIX + URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static SharedPreferences state() {
		return AppContextHolder.context.getSharedPreferences("appdriver_tracking", Context.MODE_PRIVATE);
	}

	public boolean isCompleted() {
		return "completed".equals(state().getString(fileName, null));
	}

	public boolean hasFailed() {
		return "failed".equals(state().getString(fileName, null));
	}

	public void enqueue() {
		save();
	}

	/** Writes the event's file, unless the event was already sent or refused. */
	public void save() {
		if (isCompleted() || hasFailed())
			return;
		try {
			OutputStream out = AppContextHolder.context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			TrackerLog.warn(TAG, "failed to save " + fileName);
		}
	}

	public void send() {
		synchronized (TrackingEvent.class) {
			if (isCompleted() || hasFailed())
				return;
			try {
				JSONObject config = AppContextHolder.trackingConfig;
				// Works on a copy, so the config keys merged below never reach the event's own
				// JSON or its saved file.
				JSONObject request = new JSONObject(json.toString());
				// A config key that matches an event key replaces the event's value.
				for (Iterator<String> keys = config.keys(); keys.hasNext();) {
					String key = keys.next();
					if (!key.equals("url"))
						request.put(key, config.get(key));
				}
				request.put("environment", TrackerLog.getEnvironment());
				request.putOpt("previous_url", previousUrl);
				// The config "url" is used as a prefix, with "track" appended directly. A missing
				// "url" throws, and the event is kept for another try.
				JSONObject reply = post(config.getString("url") + "track", request);
				// A null reply means a 4xx refusal, recorded as failed. commit writes the status
				// synchronously, before the file is deleted.
				state().edit().putString(fileName, reply != null ? "completed" : "failed").commit();
				AppContextHolder.context.deleteFile(fileName);
				// Only a reply sets launchUrl; it becomes null when the reply has no "launch_url".
				if (reply != null)
					launchUrl = reply.optString("launch_url", null);
			} catch (Exception e) {
				TrackerLog.log(TAG, "not sent, kept for the next run: " + fileName, e);
			}
		}
	}

	/** Posts a JSON request to the AppDriver server; null when the server refuses it (4xx). */
	public static JSONObject post(String url, JSONObject request) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(request.toString().getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		// Other error statuses make getInputStream throw an IOException, which send treats as
		// worth retrying.
		if (status >= 400 && status < 500)
			return null;
		return new JSONObject(TrackerLog.read(connection.getInputStream()));
	}
}
