package galnofen.android.core.messages;

import org.json.JSONObject;

import galnofen.android.message.Message;

/**
 * Handles the messages of one type.
 */
public interface MessageHandler {

	/**
	 * Registering another handler for the same type replaces this one.
	 */
	Message.MsgType getMsgType();

	void handleMessage(JSONObject message);

}
