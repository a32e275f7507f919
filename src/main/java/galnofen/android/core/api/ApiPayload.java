/*
 * Wraps one JSON payload handed to API handlers, either the server's reply or the payload that was
 * sent.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiPayload {

	private final JSONObject payload;

	public ApiPayload(JSONObject payload) {
		this.payload = payload;
	}

	public JSONObject getPayload() {
		return payload;
	}

}
