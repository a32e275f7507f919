package galnofen.android.core.services;

import android.app.Activity;

/**
 * Receives the host activity's lifecycle from Galnofen and keeps the activity in front.
 */
public class ActivityLifecycleHandler {

	private Activity currentActivity;

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void onCreate(Activity activity) {
		currentActivity = activity;
	}

	public void onResume(Activity activity) {
		currentActivity = activity;
	}

	public void onDestroy(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

}
