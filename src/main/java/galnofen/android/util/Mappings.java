package galnofen.android.util;

import org.json.JSONObject;

/**
 * Maps names to codes as an envar lays them out: {"mappings": {name: code}, "_": default code}.
 */
public class Mappings {

	private final JSONObject mappings;

	public Mappings(JSONObject mappings) {
		this.mappings = mappings != null ? mappings : new JSONObject();
	}

	/** The name's code, else the default, else null. */
	public String map(String name) {
		JSONObject codes = mappings.optJSONObject("mappings");
		// isNull is also true for a missing name, so an unmapped name falls through to "_".
		if (codes != null && !codes.isNull(name)) {
			return codes.optString(name);
		}
		// E.g. {"mappings": {"a": "1"}, "_": "0"} maps "a" to "1" and "b" to "0".
		return mappings.isNull("_") ? null : mappings.optString("_");
	}

}
