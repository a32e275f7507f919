// Tiny id part of the Galnofen server stand-in: gives each install one short random code and
// finds the codes it gave.
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class TinyIdMethods {

	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/** The tiny id of each install and the install of each tiny id, as "apiKey/installId" and "apiKey/tinyId". */
	private final Map<String, String> tinyIds = new HashMap<String, String>();
	private final Map<String, String> installs = new HashMap<String, String>();
	private final Random random = new Random();

	static void register(Map<String, GalnofenServer.Method> methods) {
		final TinyIdMethods tinyIds = new TinyIdMethods();
		methods.put("tinyid.create", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				return new JSONObject().put("tinyId", tinyIds.create(header.getString("apiKey"), header.getString("installId")));
			}
		});
		methods.put("tinyid.find", new GalnofenServer.Method() {
			@Override
			public JSONObject call(JSONObject app, JSONObject header, JSONObject payload) throws JSONException {
				String tinyId = payload.getString("tinyId");
				if (!tinyIds.installs.containsKey(header.getString("apiKey") + "/" + tinyId)) {
					throw new JSONException("No tiny id " + tinyId);
				}
				return new JSONObject().put("tinyId", tinyId);
			}
		});
	}

	private String create(String apiKey, String installId) {
		String tinyId = tinyIds.get(apiKey + "/" + installId);
		if (tinyId == null) {
			do {
				StringBuilder code = new StringBuilder();
				for (int i = 0; i < 6; i++) {
					code.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
				}
				tinyId = code.toString();
			} while (installs.containsKey(apiKey + "/" + tinyId));
			tinyIds.put(apiKey + "/" + installId, tinyId);
			installs.put(apiKey + "/" + tinyId, installId);
		}
		return tinyId;
	}

}
