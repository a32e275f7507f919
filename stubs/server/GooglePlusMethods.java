// Google+ part of the Galnofen server stand-in: "setGp" keeps the Google+ account each install signed in with,
// with its token and profile.
package server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GooglePlusMethods {

	/** The Google+ account of each install: {"accountname", "gptok", "profile"}. */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();

	static void register(Map<String, GalnofenServer.Method> methods) {
		final GooglePlusMethods googlePlus = new GooglePlusMethods();
		methods.put("setGp", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject profile = payload.getJSONObject("profile");
				JSONObject account = new JSONObject().put("accountname", payload.getString("accountname"))
						.put("gptok", payload.getString("gptok")).put("profile", profile);
				googlePlus.accounts.put(header.getString("installId"), account);
				System.out.println("[GalnofenServer] setGp " + account);
				return new JSONObject().put("accountname", account.getString("accountname")).put("profileId", profile.getString("id"))
						.put("displayName", profile.optString("displayName"));
			}
		});
	}
}
