/*
 * Stores three opt-out flags in a private SharedPreferences file, each reading as false until set.
 * Every setter goes through one private write that commits only a real change and then notifies
 * the OptOutChangeCallback taken from the shared CallbackCenter; toJson snapshots all three flags.
 */
package galnofen.android.optout;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.core.callback.CallbackCenter;

/**
 * The user's opt-outs, kept on the device; true means opted out. A change is told to the
 * OptOutChangeCallbacks.
 */
public class OptOut {

	private static final String AD_TRACKING = "adTracking";
	private static final String LOCATION_TRACKING = "locationTracking";
	private static final String USAGE_TRACKING = "usageTracking";

	private final SharedPreferences preferences;
	private final CallbackCenter callbackCenter;

	public OptOut(Context context, CallbackCenter callbackCenter) {
		this.preferences = context.getSharedPreferences("galnofen_optout", Context.MODE_PRIVATE);
		this.callbackCenter = callbackCenter;
	}

	public boolean getUsageTracking() {
		return preferences.getBoolean(USAGE_TRACKING, false);
	}

	public void setAdTracking(boolean adTracking) {
		set(AD_TRACKING, adTracking);
	}

	public void setLocationTracking(boolean locationTracking) {
		set(LOCATION_TRACKING, locationTracking);
	}

	public void setUsageTracking(boolean usageTracking) {
		set(USAGE_TRACKING, usageTracking);
	}

	private void set(String key, boolean value) {
		// Writing the value already stored commits nothing and fires no callback, so listeners
		// only hear of real changes.
		if (preferences.getBoolean(key, false) != value) {
			// commit writes synchronously, so the new value is stored before the callback runs.
			preferences.edit().putBoolean(key, value).commit();
			callbackCenter.getCallback(OptOutChangeCallback.class).onOptOutChange();
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			for (String key : new String[] { AD_TRACKING, LOCATION_TRACKING, USAGE_TRACKING }) {
				// Flags never set appear as false; a fresh install gives all three false.
				json.put(key, preferences.getBoolean(key, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
