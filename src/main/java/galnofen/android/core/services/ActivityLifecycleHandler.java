package galnofen.android.core.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/**
 * Receives the host activity's lifecycle from Galnofen, keeps the activity in front and passes
 * each event on to the ActivityLifecycleCallbacks. A callback that comes late is given the
 * activity's lifecycle so far by catchUp.
 */
public class ActivityLifecycleHandler {

	private final CallbackCenter callbackCenter;
	/**
	 * The last activity created or resumed; cleared only when that same activity is destroyed.
	 */
	private Activity currentActivity;
	private Bundle savedInstanceState;
	/**
	 * One flag pair for all activities, holding the latest start/stop and resume/pause, whichever
	 * activity sent them.
	 */
	private boolean started;
	private boolean resumed;

	public ActivityLifecycleHandler(CallbackCenter callbackCenter) {
		this.callbackCenter = callbackCenter;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	private ActivityLifecycleCallback callbacks() {
		return callbackCenter.getCallback(ActivityLifecycleCallback.class);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		currentActivity = activity;
		// Kept so that catchUp can replay onCreate with this bundle.
		this.savedInstanceState = savedInstanceState;
		callbacks().onCreate(activity, savedInstanceState);
	}

	public void onStart(Activity activity) {
		started = true;
		callbacks().onStart(activity);
	}

	public void onResume(Activity activity) {
		currentActivity = activity;
		resumed = true;
		callbacks().onResume(activity);
	}

	public void onPause(Activity activity) {
		resumed = false;
		callbacks().onPause(activity);
	}

	public void onStop(Activity activity) {
		started = false;
		callbacks().onStop(activity);
	}

	public void onDestroy(Activity activity) {
		// Callbacks run first, so they still see the destroyed activity as current.
		callbacks().onDestroy(activity);
		// An activity destroyed after another was resumed leaves the newer one current.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	/** Gives the callback onCreate, onStart and onResume as far as the activity in front has come. */
	public void catchUp(ActivityLifecycleCallback callback) {
		// Nothing is replayed while no activity is current.
		if (currentActivity != null) {
			callback.onCreate(currentActivity, savedInstanceState);
			if (started) {
				callback.onStart(currentActivity);
			}
			// Pause and stop are not replayed; for a paused activity the callback gets onCreate,
			// plus onStart if it is still started.
			if (resumed) {
				callback.onResume(currentActivity);
			}
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		callbacks().onActivityResult(activity, requestCode, resultCode, data);
	}

}
