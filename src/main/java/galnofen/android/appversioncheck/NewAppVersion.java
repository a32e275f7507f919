package galnofen.android.appversioncheck;

import org.json.JSONObject;

/**
 * A newer version of the app, as the server tells it; a critical update is one the running
 * version must not go without.
 */
public class NewAppVersion {

	private final JSONObject newAppVersion;

	public NewAppVersion(JSONObject newAppVersion) {
		this.newAppVersion = newAppVersion;
	}

	public boolean isCriticalUpdate() {
		// Gives false when the server leaves the flag out.
		return newAppVersion.optBoolean("isCriticalUpdate");
	}

}
