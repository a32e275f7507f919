/*
 * Builds a fresh JSON header for an API call on each toJson.
 */
package galnofen.android.core.api;

import org.json.JSONException;
import org.json.JSONObject;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.configuration.Configuration;

/**
 * The header sent with every API call: the app's key and configuration, the package and the
 * install.
 */
public class ApiHeader {

	private final GalnofenContext galnofenContext;

	public ApiHeader(GalnofenContext galnofenContext) {
		this.galnofenContext = galnofenContext;
	}

	public JSONObject toJson() throws JSONException {
		Configuration configuration = galnofenContext.getConfiguration();
		// Starts from the extra params parsed as a JSON object, so a malformed string throws
		// JSONException; the fixed keys put after it overwrite any extra key of the same name.
		JSONObject header = new JSONObject(configuration.getExtraApiParams());
		header.put("apiKey", configuration.getApiKey());
		header.put("bundle", configuration.getBundleConfiguration());
		header.put("package", galnofenContext.getContext().getPackageName());
		// A null version name removes the key from the header instead of sending a null value.
		header.put("version", galnofenContext.getPackageVersionName());
		header.put("installId", galnofenContext.getDeviceId().getInstallId());
		return header;
	}

}
