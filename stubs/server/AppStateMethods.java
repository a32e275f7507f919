// Stand-in for the Galnofen server's app state backup: keeps one copy of each owner's app state per
// app (in the app's "appStates", which galnofen.json may seed), stamped with the install that made it.
package server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AppStateMethods {

	static void register(Map<String, GalnofenServer.Method> methods) {
		methods.put("appStateBackup", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject copy = new JSONObject();
				copy.put("installId", header.getString("installId"));
				copy.put("deviceName", payload.getString("deviceName"));
				copy.put("lastModified", System.currentTimeMillis());
				copy.put("data", payload.getString("data"));
				copies(app).put(payload.getString("owner"), copy);
				return new JSONObject();
			}
		});
		methods.put("appStateRestore", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				JSONObject copy = copies(app).optJSONObject(payload.getString("owner"));
				JSONObject reply = new JSONObject();
				if (copy != null) {
					JSONObject appState = new JSONObject();
					appState.put("deviceName", copy.getString("deviceName"));
					appState.put("lastModified", copy.getLong("lastModified"));
					appState.put("data", copy.getString("data"));
					appState.put("otherDevice", !copy.getString("installId").equals(header.getString("installId")));
					reply.put("appState", appState);
				}
				return reply;
			}
		});
	}

	private static JSONObject copies(JSONObject app) throws JSONException {
		if (!app.has("appStates")) {
			app.put("appStates", new JSONObject());
		}
		return app.getJSONObject("appStates");
	}

}
