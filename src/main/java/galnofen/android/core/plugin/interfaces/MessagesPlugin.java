package galnofen.android.core.plugin.interfaces;

/** Checks its service for messages when the SDK checks for messages. */
public interface MessagesPlugin {

	void checkMessages();

}
