/*
 * Maps each message type to one handler under a lock; getMessageHandler returns null for an
 * unregistered type.
 */
package galnofen.android.core.messages;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.message.Message;

public class MessageHandlerRegistry {

	private final Map<Message.MsgType, MessageHandler> handlers = new HashMap<Message.MsgType, MessageHandler>();

	public synchronized void registerMessageHandler(MessageHandler handler) {
		// A second handler for the same type replaces the first.
		handlers.put(handler.getMsgType(), handler);
	}

	public synchronized MessageHandler getMessageHandler(Message.MsgType msgType) {
		return handlers.get(msgType);
	}

}
