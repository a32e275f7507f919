package galnofen.android.app;

import galnofen.android.core.callback.GalnofenCallback;

/** The server refused the app's key. */
public interface UnauthorizedAccessCallback extends GalnofenCallback {

	/**
	 * Called when init fails and its first exception has no cause.
	 */
	void onAccessDeny();

}
