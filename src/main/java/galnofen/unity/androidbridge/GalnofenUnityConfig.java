package galnofen.unity.androidbridge;

import galnofen.android.core.configuration.Configuration;

/**
 * Configuration supplied to Galnofen for Unity builds; the key and bundle values are returned as
 * written.
 */
public class GalnofenUnityConfig implements Configuration {

	@Override
	public String getApiKey() {
		return "YOUR_GALNOFEN_API_KEY";
	}

	@Override
	public String getBundleConfiguration() {
		return "YOUR_BUNDLE_CONFIGURATION";
	}

	@Override
	public String getExtraApiParams() {
		// Extra API params as a JSON object naming the caller as the Unity bridge; must stay valid
		// JSON.
		return	"{\n" +
        		"  \"via\": {\n" +
        		"    \"name\": \"unity\",\n" +
        		"    \"ver\": \"4.0.1\",\n" +
        		"    \"platform\": \"unity\"\n" +
        		"  }\n" +
        		"}";
	}

}
