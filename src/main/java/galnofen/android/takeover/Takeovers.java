package galnofen.android.takeover;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.extensions.TakeoverModule;
import galnofen.android.util.Logger;

/**
 * Takeovers (interstitials, videos, offer walls) for the app's events, served by the plugins the
 * server's mediation config names; results reach the TakeoverCallbacks.
 */
public class Takeovers {

	private static final Logger log = new Logger(Takeovers.class);

	public static void loadTakeover(String event, JSONObject cargo, Activity activity) throws JSONException {
		try {
			// Without a takeover module the request is only logged, and no TakeoverCallback is
			// told.
			TakeoverModule.getModule().loadTakeover(event, cargo, activity);
		} catch (ModuleNotFoundException e) {
			log.d(e);
		}
	}

}
