package galnofen.android.tinyid;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.extensions.TinyIdModule;
import galnofen.android.util.Logger;

/**
 * Tiny ids: short codes the server gives an install, which players can pass on and find again.
 * Results reach the TinyIdCallbacks.
 */
public class TinyId {

	private static final Logger log = new Logger(TinyId.class);

	public static void create() {
		execute(TinyIdModule.CREATE, new JSONObject());
	}

	public static void find(String tinyId) {
		try {
			// A null tinyId leaves the "tinyId" key out of the payload.
			execute(TinyIdModule.FIND, new JSONObject().put("tinyId", tinyId));
		} catch (JSONException e) {
			log.d(e);
		}
	}

	private static void execute(String apiMethod, JSONObject payload) {
		// The SDK must be started before either call.
		Galnofen.getInstance().getGalnofenServices().getApiManager().execute(apiMethod, payload);
	}

}
