package galnofen.android.pushnotification;

import org.json.JSONObject;

import galnofen.android.message.Message;

/**
 * A message that came by push.
 */
public class PushMessage extends Message {

	/**
	 * Wraps the push's message JSON as the base Message.
	 */
	public PushMessage(JSONObject message) {
		super(message);
	}

}
