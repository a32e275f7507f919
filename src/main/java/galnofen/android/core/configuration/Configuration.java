package galnofen.android.core.configuration;

/**
 * The app's settings for the SDK; the class is named by the manifest meta-data
 * "galnofen.android.Configuration".
 */
public interface Configuration {

	/**
	 * Sent as the header's "apiKey" with every call; an extra param of the same name cannot
	 * override it.
	 */
	String getApiKey();

	String getBundleConfiguration();

	/** Extra API params as a JSON object, merged into the header of every API call. */
	String getExtraApiParams();

}
