package galnofen.android.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/** What stands at the end of a path of keys, or nothing. */
	public static class Value {

		private final Object value;

		Value(Object value) {
			this.value = value;
		}

		public JSONArray asJSONArray() {
			return value instanceof JSONArray ? (JSONArray) value : null;
		}

		public boolean asBoolean(boolean fallback) {
			// Only a real Boolean counts; the string "true" gives the fallback.
			return value instanceof Boolean ? (Boolean) value : fallback;
		}

		public String asString(String fallback) {
			// Numbers and booleans come back as text; objects and arrays count as missing.
			return value != null && !(value instanceof JSONObject || value instanceof JSONArray) ? value.toString() : fallback;
		}

	}

	public static Value traverse(JSONObject json, String... path) {
		// An empty path returns json itself.
		Object value = json;
		for (String key : path) {
			// A missing key or a non-object on the way gives null for the rest of the path, with
			// no exception.
			value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
		}
		return new Value(value);
	}

	/** Puts every key of source into target, over a key of the same name; returns target. */
	public static JSONObject mergeJSONObject(JSONObject target, JSONObject source) throws JSONException {
		for (Iterator<String> keys = source.keys(); keys.hasNext();) {
			String key = keys.next();
			target.put(key, source.get(key));
		}
		return target;
	}

}
