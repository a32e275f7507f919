package galnofen.android.message;

import org.json.JSONObject;

/**
 * A message with a text for each channel it is shown on ("text": {channel: text}).
 */
public class TextMessage extends Message {

	public TextMessage(JSONObject message) {
		super(message);
	}

	/**
	 * Null when the message has no "text" object or no text for this channel.
	 */
	public String getText(String channel) {
		JSONObject text = message.optJSONObject("text");
		return text != null ? text.optString(channel, null) : null;
	}

}
