/*
 * Parses a JSON string into a Profile, returning null both for null input and for text that
 * org.json cannot parse.
 */
package galnofen.unity.androidbridge.membership.util;

import galnofen.android.membership.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipHelper {
	public static Profile toProfile(String jsonString) {
		Profile retProfile = null;
		if (jsonString != null) {
			try {
				JSONObject json = new JSONObject(jsonString);
				retProfile = new Profile(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retProfile;
	}
}
