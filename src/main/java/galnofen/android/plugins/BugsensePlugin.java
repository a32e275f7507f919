/*
 * Starts BugSense crash reporting with the apiKey from the envars, tying reports to the install
 * id, and can attach logcat output. init does all the work in one pass: it sets debug, starts the
 * session, applies the Wi-Fi-only option and the user identifier. Then, only if the logcat block
 * is enabled and READ_LOGS is granted, it picks a setLogging variant from logSize and the filter
 * list, which getFilter turns into a logcat filter string.
 */
package galnofen.android.plugins;

import android.content.pm.PackageManager;

import com.bugsense.trace.BugSenseHandler;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.3", ensureExist = "com.bugsense.trace.BugSenseHandler", preload = true)
public class BugsensePlugin extends BasePlugin implements
		galnofen.android.core.plugin.interfaces.Plugin {
	
	private final String KEY_LOGCAT = "logcat";
	private final String KEY_ENABLED = "enabled";
	private final String KEY_LOGSIZE = "logSize";
	private final String KEY_FILTER = "filter";
	private final String KEY_DEBUG = "debug";
	private final String KEY_SEND_DATA_OVER_WIFI_ONLY = "sendDataOverWifiOnly";
	
	private Logger log = new Logger(BugsensePlugin.class);
	private String apiKey;
	
	/**
	 * Appends " tag:letter" per entry, so
	 * [{"level":"debug","tag":"Net"},{"level":"ERROR","tag":"Db"}] gives " Net:D Db:E" with a
	 * leading space; levels match case-insensitively, unknown levels are logged and skipped, and
	 * an entry missing level or tag is skipped through the JSONException. An empty array yields an
	 * empty string.
	 */
	private String getFilter(JSONArray filterList) {
		String builtFilterString = "";
		
		for (int i = 0; i < filterList.length(); i++) {
			try {
				JSONObject filter = filterList.getJSONObject(i);
				if (filter != null) {
					String levelName = filter.getString("level");
					String tagName = filter.getString("tag");
					if (levelName.equalsIgnoreCase("TRACE")) {
						builtFilterString += " " + tagName + ":V";
					} else if (levelName.equalsIgnoreCase("DEBUG")) {
						builtFilterString += " " + tagName + ":D";
					} else if (levelName.equalsIgnoreCase("INFO")) {
						builtFilterString += " " + tagName + ":I";
					} else if (levelName.equalsIgnoreCase("WARNING")) {
						builtFilterString += " " + tagName + ":W";
					} else if (levelName.equalsIgnoreCase("ERROR")) {
						builtFilterString += " " + tagName + ":E";
					} else if (levelName.equalsIgnoreCase("SILENT")) {
						builtFilterString += " " + tagName + ":S";
					} else {
						log.d(tagName + " is not a filter level.");
					}
				}
			} catch (JSONException e) {
				log.d(e);
			}
		}

		return builtFilterString;
	}

	@Override
	public void init() {
		apiKey = getEnvars().optString("apiKey", null);
		// A missing apiKey stops init with a RuntimeException before any BugSense call is made.
		if (apiKey == null) {
			throw new RuntimeException("Envars: apiKey error");
		}
		
		BugSenseHandler.I_WANT_TO_DEBUG = getEnvars().optBoolean(KEY_DEBUG, false);
		BugSenseHandler.initAndStartSession(
				getGalnofenContext().getContext(), apiKey);

		if (getEnvars().optBoolean(KEY_SEND_DATA_OVER_WIFI_ONLY, false))
			BugSenseHandler.sendDataOverWiFiOnly();
			
		BugSenseHandler.setUserIdentifier(getGalnofenContext().getDeviceId()
				.getInstallId());
		
		// Logcat is by default disabled
		JSONObject logcatRoot = getEnvars().optJSONObject(KEY_LOGCAT);
		if (logcatRoot != null && logcatRoot.optBoolean(KEY_ENABLED, false)) {
			// Check if permission allowed
			int permCode = getGalnofenContext()
					.getContext().getPackageManager()
					.checkPermission(android.Manifest.permission.READ_LOGS, getGalnofenContext().getContext().getPackageName());
			
			if( permCode == PackageManager.PERMISSION_GRANTED) {
				
				// logSize 0 or absent with no filter leaves only setLogging(true); a positive size
				// with a filter uses the two-argument form, and each alone uses its one-argument
				// form.
				int numOfLines = logcatRoot.optInt(KEY_LOGSIZE, 0);
				JSONArray arr = logcatRoot.optJSONArray(KEY_FILTER);
				BugSenseHandler.setLogging(true);
				if (numOfLines > 0 && arr != null) {
					BugSenseHandler
					.setLogging(numOfLines, getFilter(arr));
				} else if (numOfLines > 0 && arr == null){
					BugSenseHandler
					.setLogging(numOfLines);
				} else if (numOfLines <= 0 && arr != null) {
					BugSenseHandler.setLogging(getFilter(arr));
				}
				
			} else {
				log.d("Incomplete Permissions. Permission READ_LOGS is required.");
			}
		}
	}

}
