/*
 * Receives each reported event's name, its string arguments (null when none were given) and the
 * activity.
 */
package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppEventCallback extends GalnofenCallback {

	void onEvent(String eventName, Map<String, String> args, Activity activity);

}
