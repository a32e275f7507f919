// Banner ad and takeover part of the Galnofen server stand-in: hands out an event's banner ads in
// turn to each install, and gives an event's takeover mediation config (both from galnofen.json).
package server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdMethods {

	/** The banner ads handed out so far, by "installId/event". */
	private final Map<String, Integer> turns = new HashMap<String, Integer>();

	static void register(Map<String, GalnofenServer.Method> methods) {
		final AdMethods ads = new AdMethods();
		methods.put("bannerad.load", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				String event = payload.getString("event");
				JSONArray bannerAds = app.getJSONObject("bannerAds").optJSONArray(event);
				if (bannerAds == null) {
					throw new JSONException("No banner ad for event " + event);
				}
				String key = header.getString("installId") + "/" + event;
				int turn = ads.turns.containsKey(key) ? ads.turns.get(key) : 0;
				ads.turns.put(key, turn + 1);
				return new JSONObject().put("bannerAd", bannerAds.getJSONObject(turn % bannerAds.length()));
			}
		});
		methods.put("takeover.mediation", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONArray takeovers = app.getJSONObject("takeovers").optJSONArray(payload.getString("event"));
				return new JSONObject().put("takeovers", takeovers != null ? takeovers : new JSONArray());
			}
		});
	}

}
