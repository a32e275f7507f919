package galnofen.android.membership;

import org.json.JSONObject;

/**
 * An identity a member is known by, as {"type": "id"} (e.g. {"facebook": "1234"}).
 */
public class Identity {

	private final JSONObject json;

	public Identity(JSONObject json) {
		this.json = json;
	}

	/**
	 * Returns the wrapped object itself, so changes to it show in the identity.
	 */
	public JSONObject toJson() {
		return json;
	}

}
