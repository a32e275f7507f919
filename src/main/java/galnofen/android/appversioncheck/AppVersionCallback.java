package galnofen.android.appversioncheck;

import galnofen.android.core.callback.GalnofenCallback;

/** Told when the server has a newer version of the app than the one running. */
public interface AppVersionCallback extends GalnofenCallback {

	/**
	 * Called only when the server has a newer version than the one running.
	 */
	void onNewAppVersionAvailable(NewAppVersion newAppVersion);

}
