package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import galnofen.android.GalnofenException;

/**
 * One API call: its method, the payload sent and what went wrong with it.
 */
public class Api {

	private final String apiMethod;
	private final JSONObject payload;
	/**
	 * ApiManager adds the failure of the call here; the list stays empty after a successful call.
	 */
	private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();

	public Api(String apiMethod, JSONObject payload) {
		this.apiMethod = apiMethod;
		this.payload = payload;
	}

	public String getApiMethod() {
		return apiMethod;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public List<GalnofenException> getExceptions() {
		return exceptions;
	}

}
