package galnofen.android.core.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/**
 * Receives the host activity's lifecycle from Galnofen, keeps the activity in front and passes
 * each event on to the ActivityLifecycleCallbacks.
 */
public class ActivityLifecycleHandler {

	private final CallbackCenter callbackCenter;
	private Activity currentActivity;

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
		callbacks().onCreate(activity, savedInstanceState);
	}

	public void onStart(Activity activity) {
		callbacks().onStart(activity);
	}

	public void onResume(Activity activity) {
		currentActivity = activity;
		callbacks().onResume(activity);
	}

	public void onPause(Activity activity) {
		callbacks().onPause(activity);
	}

	public void onStop(Activity activity) {
		callbacks().onStop(activity);
	}

	public void onDestroy(Activity activity) {
		callbacks().onDestroy(activity);
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		callbacks().onActivityResult(activity, requestCode, resultCode, data);
	}

}
