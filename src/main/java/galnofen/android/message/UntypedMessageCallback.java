package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

/** Receives the messages of a type that no handler is registered for. */
public interface UntypedMessageCallback extends GalnofenCallback {

	/**
	 * The message comes as the base type, with no typed view of its fields.
	 */
	void onUntypedMessageReceive(Message message);

}
