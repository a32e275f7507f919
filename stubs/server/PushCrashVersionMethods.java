// The Galnofen server stand-in's push, crash report and app version methods: keeps each install's
// GCM registration id and sends pushes to them through the GCM stand-in, keeps the uploaded crash
// reports, and compares the running app version with the app's data in galnofen.json.
package server;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCrashVersionMethods {

	/** The GCM registration id of each install. */
	private static final Map<String, String> pushIds = Collections.synchronizedMap(new HashMap<String, String>());
	/** The crash reports uploaded by each install. */
	public static final Map<String, JSONArray> crashReports = new HashMap<String, JSONArray>();

	static void register(Map<String, GalnofenServer.Method> methods) {
		methods.put("registerPush", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				pushIds.put(header.getString("installId"), payload.getString("registrationId"));
				return new JSONObject().put("registrationId", payload.getString("registrationId"));
			}
		});
		methods.put("unregisterPush", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				String registrationId = payload.optString("registrationId", null);
				if (registrationId == null || !registrationId.equals(pushIds.get(header.getString("installId")))) {
					throw new JSONException("not registered for push: " + registrationId);
				}
				pushIds.remove(header.getString("installId"));
				return new JSONObject().put("registrationId", registrationId);
			}
		});
		methods.put("crashReport", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONArray reports = payload.getJSONArray("crashReports");
				JSONArray kept = crashReports.get(header.getString("installId"));
				if (kept == null) {
					kept = new JSONArray();
					crashReports.put(header.getString("installId"), kept);
				}
				for (int i = 0; i < reports.length(); i++) {
					kept.put(reports.getJSONObject(i));
				}
				return new JSONObject().put("received", reports.length());
			}
		});
		methods.put("checkAppVersion", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject versions = app.getJSONObject("appVersion");
				String running = header.getString("version");
				JSONObject reply = new JSONObject();
				if (compare(running, versions.getString("latest")) < 0) {
					reply.put("newAppVersion", new JSONObject().put("version", versions.getString("latest"))
							.put("isCriticalUpdate", compare(running, versions.getString("required")) < 0));
				}
				return reply;
			}
		});
	}

	/** Sends a push holding the message (made a PUSH message, created now) to every registered install; returns how many got it. */
	public static int sendPush(String message) throws JSONException {
		JSONObject push = new JSONObject(message).put("msgType", "PUSH").put("source", "push").put("createDate", System.currentTimeMillis());
		int delivered = 0;
		synchronized (pushIds) {
			for (String registrationId : pushIds.values()) {
				if (GoogleCloudMessaging.deliver(registrationId, Collections.singletonMap("message", push.toString()))) {
					delivered++;
				}
			}
		}
		return delivered;
	}

	/** Compares dotted version numbers. */
	private static int compare(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0, y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

}
