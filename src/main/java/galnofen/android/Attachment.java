/*
 * Wraps an attachment's JSON; each string getter gives null for a missing key, and getCargo gives
 * null when cargo is absent or not an object.
 */
package galnofen.android;

import org.json.JSONObject;

/**
 * A file attached to a message.
 */
public class Attachment {

	private final JSONObject attachment;

	public Attachment(JSONObject attachment) {
		this.attachment = attachment;
	}

	public JSONObject getCargo() {
		return attachment.optJSONObject("cargo");
	}

	public String getChecksum() {
		return attachment.optString("checksum", null);
	}

	public String getFileName() {
		return attachment.optString("fileName", null);
	}

	public String getUrl() {
		return attachment.optString("url", null);
	}

}
