/*
 * Receives the init response's last launch time, launch count and new-day flag.
 */
package galnofen.android.app;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppLaunchCallback extends GalnofenCallback {

	void onAppLaunch(long lastLaunchTs, long totalLaunches, boolean isNewDay);

}
