package galnofen.android.membership;

import org.json.JSONObject;

/**
 * The game's data about a member, kept by the server; it goes by the member's id.
 */
public class Profile {

	private final JSONObject json;

	public Profile(JSONObject json) {
		this.json = json;
	}

	/**
	 * Returns the wrapped object itself, not a copy.
	 */
	public JSONObject toJson() {
		return json;
	}

}
