/*
 * Read-only view of the init data's location; a null object becomes empty, so each getter returns
 * null for a missing field instead of failing.
 */
package galnofen.android;

import org.json.JSONObject;

/**
 * Where the server places the device's IP address.
 */
public class GeoIPLocation {

	private final JSONObject location;

	public GeoIPLocation(JSONObject location) {
		this.location = location != null ? location : new JSONObject();
	}

	public String getCity() {
		return location.optString("city", null);
	}

	public String getCountry() {
		return location.optString("country", null);
	}

	public String getRegion() {
		return location.optString("region", null);
	}

}
