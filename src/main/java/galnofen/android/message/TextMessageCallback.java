/*
 * Implemented by the app to receive text messages as they arrive.
 */
package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

public interface TextMessageCallback extends GalnofenCallback {

	void onTextMessageReceive(TextMessage message);

}
