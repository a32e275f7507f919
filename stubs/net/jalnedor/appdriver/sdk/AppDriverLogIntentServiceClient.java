// Stand-in for the AppDriver SDK's log service client: reports the start of an app session to the AppDriver server.
package net.jalnedor.appdriver.sdk;

import net.jalnedor.appdriver.sdk.compress.AppContextHolder;
import net.jalnedor.appdriver.sdk.compress.TrackerLog;
import net.jalnedor.appdriver.sdk.compress.TrackingEvent;

import org.json.JSONObject;

public class AppDriverLogIntentServiceClient {

	public static void startSession() {
		JSONObject config = AppContextHolder.trackingConfig;
		try {
			JSONObject request = new JSONObject();
			request.put("site_id", config.get("site_id"));
			request.put("site_key", config.get("site_key"));
			request.putOpt("identifier", config.opt("identifier"));
			TrackingEvent.post(config.getString("url") + "session", request);
		} catch (Exception e) {
			TrackerLog.log("AppDriverLog", "session not reported", e);
		}
	}
}
