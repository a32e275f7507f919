/*
 * Implemented by the app to receive messages that arrived by push.
 */
package galnofen.android.pushnotification;

import galnofen.android.core.callback.GalnofenCallback;

public interface PushMessageCallback extends GalnofenCallback {

	void onPushMessageReceive(PushMessage pushMessage);

}
