package galnofen.android.core.messages;

import org.json.JSONObject;

import galnofen.android.Galnofen;
import galnofen.android.message.Message;
import galnofen.android.message.UntypedMessageCallback;

/**
 * Hands a message to the handler registered for its type; one of no handled type goes to the
 * UntypedMessageCallbacks.
 */
public class MessageRouter {

	public static void routeMessage(JSONObject message, MessageHandlerRegistry registry) {
		MessageHandler handler = registry.getMessageHandler(Message.getMsgType(message));
		if (handler != null) {
			handler.handleMessage(message);
		} else {
			// Needs Galnofen booted. Every kept UntypedMessageCallback receives the message.
			Galnofen.getInstance().getCallbackCenter().getCallback(UntypedMessageCallback.class)
					.onUntypedMessageReceive(new Message(message));
		}
	}

}
