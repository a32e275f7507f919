/*
 * Builds the key-value payloads for membership callbacks. One overload packs a member with its
 * identities and the other packs a profile. Each adds optional cargo and, when an exception is
 * given, the entries that ExceptionUtil produces for it. Conversion errors are printed and
 * swallowed, so callers always get a map back, though it may be only partly filled.
 */
package galnofen.unity.androidbridge.membership.util;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.Profile;
import galnofen.android.membership.exception.MembershipException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;
import galnofen.unity.androidbridge.core.util.ExceptionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipCallbackHelper {
	public static HashMap<String, Object> toHashMap(Member member,
			ArrayList<Identity> identities, JSONObject cargo, MembershipException exception) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			// Entries are added in order, so a failure here leaves the map empty, and a failure
			// converting identities keeps only "member".
			map.put("member", BridgedObjectUtil.toJson(ObjectManager.getInstance(), member));
			map.put("identities", toJSONArray(identities));
			// The "cargo" key is left out entirely when cargo is null, unlike the profile
			// overload.
			if(cargo != null){
				map.put("cargo", cargo);
			}
			// putAll runs last, so exception entries replace any earlier key with the same name.
			if (exception != null) {
				map.putAll((ExceptionUtil.toMap(exception)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}

	public static HashMap<String, Object> toHashMap(Profile profile,
			JSONObject cargo, MembershipException exception) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			// "profile" and "cargo" are always present and hold null values when absent; this
			// overload catches Throwable, not just Exception.
			map.put("profile", profile != null ? profile.toJson() : null);
			map.put("cargo", cargo);			
			if (exception != null) {
				map.putAll((ExceptionUtil.toMap(exception)));
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return map;
	}

	private static JSONArray toJSONArray(ArrayList<Identity> identities) {
		JSONArray array = new JSONArray();
		// Null identities give an empty array rather than null.
		if (identities != null) {
			for (Identity i : identities) {
				array.put(i.toJson());
			}
		}
		return array;
	}

}
